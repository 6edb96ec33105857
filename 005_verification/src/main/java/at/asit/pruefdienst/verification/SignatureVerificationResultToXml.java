/*
 * Renders one SignatureVerificationResult as an XML fragment rooted at r:SignatureInfo, covering
 * check outcomes, signer and issuer name parts, certificate details and trusted-list data.
 * Instances are built only through the nested Factory, which supplies the shared I18n, and each
 * instance is bound to one result. toXMLString writes the root start tag, then calls the append
 * helpers in a fixed order, each writing its own child element into the same StringBuffer, and
 * finally closes the root. Localized labels come from message keys built from the verification
 * type and numeric codes, and name parts, translations and file names pass through Guava's XML
 * attribute escaper.
 */
package at.asit.pruefdienst.verification;

import at.asit.pruefdienst.i18n.I18n;
import at.iaik.commons.util.CertificateUtil;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.ToStringUtil;

import com.google.common.xml.XmlEscapers;

import iaik.asn1.ObjectID;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class SignatureVerificationResultToXml {
  private static final Logger log = Logger.getLogger(SignatureVerificationResultToXml.class);

  /**
   * The result that every append helper reads from; it is set once in the constructor and never
   * replaced.
   */
  private final SignatureVerificationResult result;
  private final I18n i18n;

  /**
   * Private, so the Factory is the only way to obtain an instance and the I18n always comes from
   * it.
   */
  private SignatureVerificationResultToXml(SignatureVerificationResult result, I18n i18n) {
    this.result = result;
    this.i18n = i18n;
  }

  /**
   * Holds one I18n and can create any number of converters, one per verification result.
   */
  static public class Factory {
    private final I18n i18n;

    public Factory (I18n i18n) {
      this.i18n = i18n;
    }

    public SignatureVerificationResultToXml create(SignatureVerificationResult result) {
      return new SignatureVerificationResultToXml(result, i18n);
    }
  }

  /**
   * The locale may be null; in that case the algorithm and byte-range attributes and the
   * SignatureCheck text are left out, while the other helpers still receive the null locale.
   */
  public String toXMLString(Locale locale) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<r:SignatureInfo");
    buffer.append(" verificationType=\"").append(this.result.getTypeOfVerification().name()).append("\"");
    buffer.append(" signatureCoversWholeDocument=\"").append(result.isSignatureCoversWholeDocument()).append("\"");
    // Both attributes are written together or not at all: this needs a non-empty algorithm, a
    // non-empty byte range and a non-null locale.
    if (!"".equals(result.getSignatureAlgorithm()) && !"".equals(result.getByteRangeCovered()) && locale != null) {
      buffer.append(" signaturealgorithm=\"").append(result.getSignatureAlgorithm()).append("\"");
      buffer.append(" signatureByteRange=\"").append(result.getByteRangeCovered()).append("\"");
    }
    // The start tag must be closed here, before any helper appends child elements.
    buffer.append(">");

    // The call order fixes the order of the child elements in the output, so consumers that expect
    // this sequence depend on it.
    this.appendChecks(buffer, locale);
    this.appendSigner(buffer);
    this.appendIssuer(buffer);
    this.appendCertificate(buffer, locale);
    this.appendSignatureType(buffer, locale);
    this.appendSignatureAnnotations(buffer, locale);
    this.appendSignedFiles(buffer, locale);
    this.appendTSLInformation(buffer, locale);
    buffer.append("</r:SignatureInfo>");
    return buffer.toString();
  }

  /**
   * Writes r:Checks with the optional signing and verification times, then the type-specific
   * signature and manifest checks, and always a certificate check last.
   */
  private void appendChecks(StringBuffer buffer, Locale locale) {
    buffer.append("<r:Checks>");
    if (this.result.getSignatureDate() != null) {
      buffer.append("<r:SigningTime>").append(DateTimeUtil.formatUTCDateTimeString(this.result.getSignatureDate())).append("</r:SigningTime>");
    }
    if (this.result.getVerificationDate() != null) {
      buffer.append("<r:VerificationTime>").append(DateTimeUtil.formatUTCDateTimeString(this.result.getVerificationDate())).append("</r:VerificationTime>");
    }

    String text = null;
    // Only XML, CMS and PDF verifications get a SignatureCheck element; any other type goes
    // straight to the certificate check.
    if (MiscUtil.in(this.result.getTypeOfVerification(), VerificationType.XML, VerificationType.CMS, VerificationType.PDF)) {
      try {
        // The key is built from the lowercase type name and the code, e.g. PDF with signature code
        // 0 gives verification.result.label.checks.pdf.signature.code0.
        String typePrefix = this.result.getTypeOfVerification().name().toLowerCase();
        if (locale != null) {
          text = this.i18n.translateWithoutSubstitution(locale, "verification.result.label.checks."+typePrefix+".signature.code" + this.result.getSignatureCheckCode());
        }
      } catch(MissingResourceException e) {
        log.error(e);
      }

      // Takes the first detailed sub-result whose type is one of the signature-bearing types; only
      // its outcome decides the warning flag, and when none matches no warning attribute is
      // written.
      VerificationSubResult uxResultElement = this.result.getDetailedSubResults().stream()
              .filter(el -> VerificationType.Companion.getTYPES_WITH_SIGNATURE().contains(el.getType()))
              .findFirst().orElse(null);

      buffer.append("<r:SignatureCheck code=\"").append(this.result.getSignatureCheckCode()).append("\"");
      buffer.append(uxResultElement != null && SubResultOutcome.WARNING.equals(uxResultElement.getOutcome()) ? " warning=\"1\"" : "");
      // Null or empty text produces a self-closing element, so the code attribute is present in
      // both forms.
      if (MiscUtil.isNotEmpty(text)) {
        buffer.append(">").append(text).append("</r:SignatureCheck>");
      } else {
        buffer.append("/>");
      }
    }

    // Manifest checks exist only for XML verifications.
    if (this.result.getTypeOfVerification() == VerificationType.XML) {
      // Reset so a text left over from the signature check cannot leak into the manifest element.
      text = null;
      try {
        text = this.i18n.translateWithoutSubstitution(locale, "verification.result.label.checks.signaturemanifest.code" + this.result.getManifestCheckCode());
      } catch(MissingResourceException e) {
        log.error(e);
      }
      buffer.append("<r:ManifestCheck code=\"").append(this.result.getManifestCheckCode()).append("\"");
      if (MiscUtil.isNotEmpty(text)) {
        buffer.append(">").append(text).append("</r:ManifestCheck>");
      } else {
        buffer.append("/>");
      }

      // A code of -1 means no XMLDSIG manifest check result, and the element is omitted entirely.
      if (this.result.getXmldsigManifestCheckCode() != -1) {
        text = null;
        try {
          text = this.i18n.translateWithoutSubstitution(locale, "verification.result.label.checks.xmldsigmanifest.code" + this.result.getXmldsigManifestCheckCode());
        } catch(MissingResourceException e) {
          log.error(e);
        }
        buffer.append("<r:XMLDSIGManifestCheck code=\"").append(this.result.getXmldsigManifestCheckCode()).append("\"");
        if (MiscUtil.isNotEmpty(text)) {
          buffer.append(">").append(text).append("</r:XMLDSIGManifestCheck>");
        } else {
          buffer.append("/>");
        }
      }
    }

    // The certificate check is written for every verification type, e.g. CMS with code 2 uses
    // verification.result.label.checks.cms.certificate.code2.
    text = null;
    try {
      text = this.i18n.translateWithoutSubstitution(locale,
          "verification.result.label.checks." + this.result.getTypeOfVerification().name().toLowerCase() + ".certificate.code" + this.result.getCertificateCheckCode());
    } catch(MissingResourceException e) {
      log.error(e);
    }
    // The element is named QualifiedCertificateCheck only when the certificate is qualified and
    // the key is in an SSCD, otherwise CertificateCheck.
    buffer.append("<r:" + (this.result.isQualifiedCertificate() && this.result.isKeyInSscd() ? "Qualified" : "") + "CertificateCheck code=\"")
        .append(this.result.getCertificateCheckCode()).append("\"");
    if (MiscUtil.isNotEmpty(text)) {
      // The closing tag repeats the same condition so its name matches the start tag; both
      // expressions must change together.
      buffer.append(">").append(text).append("</r:"
          + (this.result.isQualifiedCertificate() && this.result.isKeyInSscd() ? "Qualified" : "") + "CertificateCheck"
          + ">");
    } else {
      buffer.append("/>");
    }
    buffer.append("</r:Checks>");
  }

  /**
   * Reads each wanted RDN attribute from the subject name, escapes the values, and writes one
   * child element per value, in the order name, title, unit, organization, country, email, serial.
   */
  private void appendSigner(StringBuffer buffer) {
    Object[] tmpArray;
    tmpArray = this.result.getSubjectName().getRDNValues(ObjectID.title);
    String[] titles = escapeXML(ToStringUtil.toStringArray(tmpArray));
    tmpArray = this.result.getSubjectName().getRDNValues(ObjectID.commonName);
    String[] commonNames = escapeXML(ToStringUtil.toStringArray(tmpArray));
    tmpArray = this.result.getSubjectName().getRDNValues(ObjectID.organizationalUnit);
    String[] organizationalUnits = escapeXML(ToStringUtil.toStringArray(tmpArray));
    tmpArray = this.result.getSubjectName().getRDNValues(ObjectID.organization);
    String[] organizations = escapeXML(ToStringUtil.toStringArray(tmpArray));
    tmpArray = this.result.getSubjectName().getRDNValues(ObjectID.country);
    String[] countries = escapeXML(ToStringUtil.toStringArray(tmpArray));
    tmpArray = this.result.getSubjectName().getRDNValues(ObjectID.emailAddress);
    String[] emailAddresses = escapeXML(ToStringUtil.toStringArray(tmpArray));
    tmpArray = this.result.getSubjectName().getRDNValues(ObjectID.serialNumber);
    String[] serialNumbers = escapeXML(ToStringUtil.toStringArray(tmpArray));

    buffer.append("<r:Signer>");

    // Each block is skipped when the subject has no value for that attribute; several values
    // produce repeated elements.
    if (MiscUtil.isNotEmpty(commonNames)) {
      for (String commonName : commonNames) {
        buffer.append("<r:Name>").append(commonName).append("</r:Name>");
      }
    }

    if (MiscUtil.isNotEmpty(titles)) {
      for (String title : titles) {
        buffer.append("<r:Title>").append(title).append("</r:Title>");
      }
    }
    if (MiscUtil.isNotEmpty(organizationalUnits)) {
      for (String organizationalUnit : organizationalUnits) {
        buffer.append("<r:OrganizationalUnit>").append(organizationalUnit).append("</r:OrganizationalUnit>");
      }
    }
    if (MiscUtil.isNotEmpty(organizations)) {
      for (String organization : organizations) {
        buffer.append("<r:Organization>").append(organization).append("</r:Organization>");
      }
    }
    if (MiscUtil.isNotEmpty(countries)) {
      for (String country : countries) {
        buffer.append("<r:Country>").append(country).append("</r:Country>");
      }
    }
    if (MiscUtil.isNotEmpty(emailAddresses)) {
      for (String emailAddress : emailAddresses) {
        buffer.append("<r:Email>").append(emailAddress).append("</r:Email>");
      }
    }
    // Each serial number RDN always gets a decimal form, and a Hex form only when the text parses
    // as a decimal integer.
    if (MiscUtil.isNotEmpty(serialNumbers)) {
      for (String serialNumber : serialNumbers) {
        buffer.append("<r:SerialNumber><r:Dec>").append(serialNumber).append(
            "</r:Dec>");
        try {
          // BigInteger.toByteArray gives two's complement bytes, so "255" becomes 00 FF with a
          // leading sign byte, which ToStringUtil joins using ":" as separator.
          String serialNumberHex =
              ToStringUtil.toString(new BigInteger(serialNumber).toByteArray(), ":", true);
          buffer.append("<r:Hex>").append(serialNumberHex).append(
              "</r:Hex>");
        } catch(NumberFormatException e) {
          log.debug("Unable to convert serial number \"" + serialNumber + "\" to hex. (" + e.getMessage() + ")");
        }
        buffer.append("</r:SerialNumber>");
      }
    }
    buffer.append("</r:Signer>");
  }

  /**
   * Escapes the array in place and returns the same array; a null array returns null and null
   * entries are left as they are.
   */
  private String[] escapeXML(String[] s_arr) {
    if (s_arr == null)
      return null;
    for (int i = 0; i < s_arr.length; ++i)
      if (s_arr[i] != null)
        s_arr[i] = XmlEscapers.xmlAttributeEscaper().escape(s_arr[i]);
    return s_arr;
  }

  /**
   * Same layout as appendSigner but for the issuer name, and without the title attribute.
   */
  private void appendIssuer(StringBuffer buffer) {
    Object[] tmpArray;
    tmpArray = this.result.getIssuerName().getRDNValues(ObjectID.commonName);
    String[] commonNames = escapeXML(ToStringUtil.toStringArray(tmpArray));
    tmpArray = this.result.getIssuerName().getRDNValues(ObjectID.organizationalUnit);
    String[] organizationalUnits = escapeXML(ToStringUtil.toStringArray(tmpArray));
    tmpArray = this.result.getIssuerName().getRDNValues(ObjectID.organization);
    String[] organizations = escapeXML(ToStringUtil.toStringArray(tmpArray));
    tmpArray = this.result.getIssuerName().getRDNValues(ObjectID.country);
    String[] countries = escapeXML(ToStringUtil.toStringArray(tmpArray));
    tmpArray = this.result.getIssuerName().getRDNValues(ObjectID.emailAddress);
    String[] emailAddresses = escapeXML(ToStringUtil.toStringArray(tmpArray));
    tmpArray = this.result.getIssuerName().getRDNValues(ObjectID.serialNumber);
    String[] serialNumbers = escapeXML(ToStringUtil.toStringArray(tmpArray));

    buffer.append("<r:Issuer>");

    if (MiscUtil.isNotEmpty(commonNames)) {
      for (String commonName : commonNames) {
        buffer.append("<r:Name>");
        buffer.append(commonName).append("</r:Name>");
      }
    }
    if (MiscUtil.isNotEmpty(organizationalUnits)) {
      for (String organizationalUnit : organizationalUnits) {
        buffer.append("<r:OrganizationalUnit>").append(organizationalUnit).append("</r:OrganizationalUnit>");
      }
    }
    if (MiscUtil.isNotEmpty(organizations)) {
      for (String organization : organizations) {
        buffer.append("<r:Organization>").append(organization).append("</r:Organization>");
      }
    }
    if (MiscUtil.isNotEmpty(countries)) {
      for (String country : countries) {
        buffer.append("<r:Country>").append(country).append("</r:Country>");
      }
    }
    if (MiscUtil.isNotEmpty(emailAddresses)) {
      for (String emailAddress : emailAddresses) {
        buffer.append("<r:Email>").append(emailAddress).append("</r:Email>");
      }
    }
    // Serial numbers are handled as in appendSigner: Dec always, Hex only when the value parses as
    // a decimal integer.
    if (MiscUtil.isNotEmpty(serialNumbers)) {
      for (String serialNumber : serialNumbers) {
        buffer.append("<r:SerialNumber><r:Dec>").append(serialNumber).append(
            "</r:Dec>");
        try {
          String serialNumberHex = ToStringUtil.toString(new BigInteger(serialNumber).toByteArray(), ":", true);
          buffer.append("<r:Hex>").append(serialNumberHex).append(
              "</r:Hex>");
        } catch(NumberFormatException e) {
          log.debug("Unable to convert serial number \"" + serialNumber + "\" to hex. (" + e.getMessage() + ")");
        }
        buffer.append("</r:SerialNumber>");
      }
    }
    buffer.append("</r:Issuer>");
  }

  /**
   * The signature type is wrapped as "#{...}" and passed to translate, and the element is left out
   * when the type is empty.
   */
  private void appendSignatureType(StringBuffer buffer, Locale locale) {
    if (MiscUtil.isNotEmpty(this.result.getSignatureType())) {
      buffer.append("<r:SignatureType>").append(
          XmlEscapers.xmlAttributeEscaper().escape(this.i18n.translate("#{" + this.result.getSignatureType() + "}", locale))).append(
              "</r:SignatureType>");
    }
  }

  /**
   * Emits the wrapper only for a non-empty list, with one translated and escaped entry per
   * annotation key, in iteration order.
   */
  private void appendSignatureAnnotations(StringBuffer buffer, Locale locale) {
    if (!this.result.getSignatureAnnotations().isEmpty()) {
      buffer.append("<r:SignatureAnnotations>");

      Iterator<SignatureAnnotation> iter = this.result.getSignatureAnnotations().iterator();
      while (iter.hasNext()) {
        SignatureAnnotation entry = iter.next();
        buffer.append("<r:SignatureAnnotation>");
        buffer.append(
            XmlEscapers.xmlAttributeEscaper().escape(this.i18n.translate("#{" + entry.getKey() + "}", locale))
        );
        buffer.append("</r:SignatureAnnotation>");
      }
      buffer.append("</r:SignatureAnnotations>");
    }
  }

  /**
   * Lists signed file names in the order the result returns them, escaping each name.
   */
  private void appendSignedFiles(StringBuffer buffer, Locale locale) {
    if ((this.result.getSignedFiles() != null) && !this.result.getSignedFiles().isEmpty()) {
      buffer.append("<r:SignedFiles>");
      for (String signedFile : this.result.getSignedFiles()) {
        buffer.append("<r:SignedFile>");
        buffer.append(signedFile != null ? XmlEscapers.xmlAttributeEscaper().escape(signedFile) : null);
        buffer.append("</r:SignedFile>");
      }
      buffer.append("</r:SignedFiles>");
    }
  }

  /**
   * Extracts the capacity OIDs from the certificate, translates each through its wrapped key, and
   * writes r:Attributes only if at least one label results.
   */
  private void appendAttributes(StringBuffer buffer, Locale locale) {
    List<String> oidStrings = X509Certificate_extensionsKt.extractEgovCapacityOids(this.result.getCertificate()).stream()
        .map(it -> i18n.translate(it.getWrappedI18nKey(), locale))
        .collect(Collectors.toList());
    if (MiscUtil.isNotEmpty(oidStrings)) {
      buffer.append("<r:Attributes>");
      for (String attributeInfo : oidStrings) {
        buffer.append("<r:Attribute>").append(XmlEscapers.xmlAttributeEscaper().escape(attributeInfo)).append("</r:Attribute>");
      }
      buffer.append("</r:Attributes>");
    }
  }

  /**
   * Writes basic and extended key usages as r:KeyUsage elements in one list, basic ones first.
   */
  private void appendKeyUsage(StringBuffer buffer, Locale locale) {
    X509Certificate cert = this.result.getCertificate();
    String[] keyUsages = CertificateUtil.getKeyUsage(cert);
    ObjectID[] extendedKeyUsages = CertificateUtil.getExtendedKeyUsageOIDs(cert);
    if (MiscUtil.isNotEmpty(keyUsages) || MiscUtil.isNotEmpty(extendedKeyUsages)) {
      buffer.append("<r:KeyUsages>");
      for (String keyUsage : keyUsages) {
        // For a usage name u the key is verification.result.label.certificate.keyusage.u; an empty
        // translation falls back to u itself.
        String keyUsageKey = "verification.result.label.certificate.keyusage." + keyUsage;
        String value = this.i18n.translateWithoutSubstitution(locale, keyUsageKey);
        if (MiscUtil.isEmpty(value)) {
          value = keyUsage;
        }
        buffer.append("<r:KeyUsage>").append(XmlEscapers.xmlAttributeEscaper().escape(value)).append("</r:KeyUsage>");
      }
      for (ObjectID eKeyUsageOID : extendedKeyUsages) {
        // Extended usages use the dotted OID string as key suffix and as fallback label.
        String keyUsageKey = "verification.result.label.certificate.keyusage." + eKeyUsageOID.getID();
        String value = this.i18n.translateWithoutSubstitution(locale, keyUsageKey);
        if (MiscUtil.isEmpty(value)) {
          value = eKeyUsageOID.getID();
        }
        buffer.append("<r:KeyUsage>").append(XmlEscapers.xmlAttributeEscaper().escape(value)).append("</r:KeyUsage>");
      }
      buffer.append("</r:KeyUsages>");
    }
  }

  /**
   * Writes certificate policy statements, URIs before texts, with each sub-block present only when
   * it has entries.
   */
  private void appendCPS(StringBuffer buffer) {
    X509Certificate cert = this.result.getCertificate();
    String[] cpsURIs = CertificateUtil.getCPSURIs(cert);
    String[] cpsTexts = CertificateUtil.getCPSTexts(cert);
    if (MiscUtil.isNotEmpty(cpsURIs) || MiscUtil.isNotEmpty(cpsTexts)) {
      buffer.append("<r:CPS>");
      if (MiscUtil.isNotEmpty(cpsURIs)) {
        buffer.append("<r:URIs>");
        for (String cpsURI : cpsURIs) {
          buffer.append("<r:URI>").append(XmlEscapers.xmlAttributeEscaper().escape(cpsURI)).append("</r:URI>");
        }
        buffer.append("</r:URIs>");
      }
      if (MiscUtil.isNotEmpty(cpsTexts)) {
        buffer.append("<r:Texts>");
        for (String cpsText : cpsTexts) {
          buffer.append("<r:Text>").append(XmlEscapers.xmlAttributeEscaper().escape(cpsText)).append("</r:Text>");
        }
        buffer.append("</r:Texts>");
      }
      buffer.append("</r:CPS>");
    }
  }

  /**
   * Runs only when a verification date is set, and checks validity at that date rather than at the
   * current time.
   */
  private void appendValidity(StringBuffer buffer, Locale locale) {
    if (this.result.getVerificationDate() != null) {
      X509Certificate cert = result.getCertificate();
      buffer.append("<r:Validity>");
      buffer.append("<r:NotBefore>").append(DateTimeUtil.formatUTCDateTimeString(cert.getNotBefore())).append(
          "</r:NotBefore>");
      buffer.append("<r:NotAfter>").append(DateTimeUtil.formatUTCDateTimeString(cert.getNotAfter())).append(
          "</r:NotAfter>");
      String text;
      int code;
      try {
        // Codes: 0 valid, 1 expired, 2 not yet valid; the matching label is looked up for each.
        cert.checkValidity(this.result.getVerificationDate());
        text = this.i18n.translateWithoutSubstitution(locale, "verification.result.label.certificate.validity.valid");
        code = 0;
      } catch(CertificateExpiredException ex) {
        text = this.i18n.translateWithoutSubstitution(locale, "verification.result.label.certificate.validity.expired");
        code = 1;
      } catch(CertificateNotYetValidException ex) {
        text = this.i18n.translateWithoutSubstitution(locale, "verification.result.label.certificate.validity.notyetvalid");
        code = 2;
      }
      // The code attribute is always written; the label text is added as content only when
      // non-empty.
      buffer.append("<r:ValidityCheck code=\"");
      if (MiscUtil.isNotEmpty(text)) {
        buffer.append(code).append("\">").append(XmlEscapers.xmlAttributeEscaper().escape(text)).append("</r:ValidityCheck>");
      } else {
        buffer.append(code).append("\"/>");
      }
      buffer.append("</r:Validity>");
    }
  }

  /**
   * Writes certificate facts in a fixed order, then appends validity, key usages, CPS and
   * attributes as nested children before closing.
   */
  private void appendCertificate(StringBuffer buffer, Locale locale) {
    buffer.append("<r:Certificate>");
    if (this.result.getSerial() != null) {
      buffer.append("<r:SerialNumber><r:Dec>").append(
          this.result.getSerial()).append("</r:Dec>");
      // The Hex form uses the same two's complement bytes as the name serials, e.g. 255 yields 00
      // FF.
      buffer.append("<r:Hex>").append(ToStringUtil.toString(this.result.getSerial().toByteArray(), ":", true)).append(
          "</r:Hex>");
      buffer.append("</r:SerialNumber>");
    }
    if (this.result.isQualifiedCertificate()) {
      buffer.append("<r:QualifiedCertificate/>");
    }
    if (this.result.getQualifiedSource() != null) {
      // Source and device values are lowercased before output.
      buffer.append("<r:QualifiedSource>" + this.result.getQualifiedSource().toLowerCase() + "</r:QualifiedSource>");
    }
    if (this.result.getSecureSignatureCreationDevice() != null) {
      buffer.append("<r:SecureSignatureCreationDevice>" + this.result.getSecureSignatureCreationDevice().toLowerCase() + "</r:SecureSignatureCreationDevice>");
    }
    buffer.append("<r:OfficialSignatureCertificateStatus>");
    // The enum name is written as is, so this element is always present.
    buffer.append(this.result.getOfficialSignatureStatus().name());
    buffer.append("</r:OfficialSignatureCertificateStatus>");
    // A public authority gets a Code child when a code is known, otherwise an empty
    // PublicAuthority element.
    if (this.result.isPublicAuthority()) {
      if (MiscUtil.isNotEmpty(this.result.getPublicAuthorityCode())) {
        buffer.append("<r:PublicAuthority><r:Code>");
        buffer.append(XmlEscapers.xmlAttributeEscaper().escape(this.result.getPublicAuthorityCode()));
        buffer.append("</r:Code></r:PublicAuthority>");
      } else {
        buffer.append("<r:PublicAuthority/>");
      }
    }
    if (MiscUtil.isNotEmpty(this.result.getCertificateAnnotation())) {
      buffer.append("<r:Annotation>").append(
          XmlEscapers.xmlAttributeEscaper().escape(this.i18n.translate(this.result.getCertificateAnnotation(), locale))).append(
              "</r:Annotation>");
    }
    this.appendValidity(buffer, locale);
    this.appendKeyUsage(buffer, locale);
    this.appendCPS(buffer);
    this.appendAttributes(buffer, locale);
    buffer.append("</r:Certificate>");
  }

  /**
   * Writes the trusted-list data; each scalar child appears only when non-null, and each list only
   * when it has entries.
   */
  private void appendTSLInformation(StringBuffer buffer, Locale locale) {
    buffer.append("<r:TrustedService>");
    if (this.result.getTslIssuerCountryCode() != null) {
      buffer.append("<r:TSLIssuerCountryCode>");
      buffer.append(this.result.getTslIssuerCountryCode());
      buffer.append("</r:TSLIssuerCountryCode>");
    }
    if (this.result.getServiceTypeStatus() != null) {
      buffer.append("<r:ServiceTypeStatus>");
      buffer.append(this.result.getServiceTypeStatus());
      buffer.append("</r:ServiceTypeStatus>");
    }
    if (this.result.getServiceTypeIdentifier() != null) {
      buffer.append("<r:ServiceTypeIdentifier>");
      buffer.append(this.result.getServiceTypeIdentifier());
      buffer.append("</r:ServiceTypeIdentifier>");
    }
    if ((this.result.getQualifiers() != null) && (this.result.getQualifiers().size() > 0)) {
      buffer.append("<r:Qualifiers>");
      for (String qualifier : this.result.getQualifiers()) {
        buffer.append("<r:Qualifier>");
        // Qualifiers and additional service information values are appended as returned by the
        // result.
        buffer.append(qualifier);
        buffer.append("</r:Qualifier>");
      }
      buffer.append("</r:Qualifiers>");
    }
    if ((this.result.getAdditionalServiceInformation() != null) && (this.result.getAdditionalServiceInformation().size() > 0)) {
      buffer.append("<r:AdditionalServiceInformations>");
      for (String additionalServiceInformation : this.result.getAdditionalServiceInformation()) {
        buffer.append("<r:AdditionalServiceInformation>");
        buffer.append(additionalServiceInformation);
        buffer.append("</r:AdditionalServiceInformation>");
      }
      buffer.append("</r:AdditionalServiceInformations>");
    }
    buffer.append("</r:TrustedService>");
  }
}
