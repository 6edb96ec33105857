/*
 * Checks an X.509 certificate by inserting it into a prepared XML signature template and having
 * MOA-SP verify that signature, so the certificate check comes back as a signature result. The
 * template is loaded once per class load into a static string. Each verify call fills the
 * template's markers with the Base64 certificate, a signature algorithm URI chosen from the key
 * algorithm, the issuer name, the serial number and the SHA-256 fingerprint. It then parses the
 * filled template and verifies the signature element found by XPath, whose dsig prefix the
 * constructor registers.
 */
package at.asit.pruefdienst.verification.verifyclient.other;

import asit.moa.client.verify.VerifyResult;

import at.asit.pruefdienst.exception.VerificationException;
import at.asit.pruefdienst.verification.SignatureVerificationResult;
import at.asit.pruefdienst.verification.VerificationRecord;
import at.asit.pruefdienst.verification.VerificationType;
import at.asit.pruefdienst.verification.verifyclient.AbstractVerifyClient;
import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.moa.profile.MOASPProfile;
import at.iaik.commons.util.MOAUtil;
import at.iaik.commons.util.XMLUtil;

import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.Document;

/**
 * Implementation of the Certificate validation.
 *
 */
public class CertificateValidationClientImpl extends AbstractVerifyClient {


  /**
   * Holds the template text shared by all instances; it stays null if reading the resource throws
   * IOException.
   */
  private static String verifyTemplate = null;

  private static final String VERIFY_TEMPLATE_URI = "templates/CertificateVerification.xml";
  private static final String VERIFY_TEMPLATE_REPLACE_MARKER = "REPLACE_WITH_BASE64_CERTIFICATE";
  private static final String VERIFY_TEMPLATE_SIGNATURE_ALGORITHM = "REPLACE_WITH_SIGNATURE_ALGORITHM";
  private static final String VERIFY_TEMPLATE_SERIALNUMBER_REPLACE_MARKER = "REPLACE_WITH_CERTIFICATE_SERIALNUMBER";
  private static final String VERIFY_TEMPLATE_ISSUERNAME_REPLACE_MARKER = "REPLACE_WITH_CERTIFICATE_ISSUERNAME";
  private static final String VERIFY_TEMPLATE_SHA256_DIGEST_REPLACE_MARKER = "REPLACE_WITH_CERTIFICATE_BASE64_SHA256";
  /**
   * The template must contain a Signature element with this Id; the dsig prefix resolves through
   * NS.
   */
  private static final String VERIFY_TEMPLATE_SIGNATURE_LOCATION =
      "//dsig:Signature[@Id='Signature-df8578bf-1']";

  static {
    try (InputStream template = CertificateValidationClientImpl.class.getClassLoader()
        .getResourceAsStream(VERIFY_TEMPLATE_URI)) {
      verifyTemplate = IOUtils.toString(template);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Per-instance namespace context that is passed to MOA for evaluating the signature location.
   */
  private NamespaceContextImpl NS = new NamespaceContextImpl();

  public CertificateValidationClientImpl() {
    super();
    NS.addNamespace("dsig", "http://www.w3.org/2000/09/xmldsig#");
  }

  /**
   * Synchronized on the instance, so calls on one client run one at a time.
   */
  @Override
  public synchronized VerificationRecord verify(Object candidate, Map<String, Object> userData)
      throws VerificationException {
    X509Certificate cert = assertCandidateIsX509Certificate(candidate);
    Document templateDoc;
    try {
      String filledTemplate = verifyTemplate.replace(VERIFY_TEMPLATE_REPLACE_MARKER,
          Util.toBase64String(cert.getEncoded()));
      String alg = cert.getPublicKey().getAlgorithm();

      // The key algorithm is upper-cased before matching. RSA and DSA map to SHA-1 signature URIs,
      // while ECDSA and every other name, such as EC, map to ecdsa-sha256.
      switch (alg.toUpperCase()) {
        case "RSA":
          filledTemplate = filledTemplate.replace(VERIFY_TEMPLATE_SIGNATURE_ALGORITHM,
              "http://www.w3.org/2000/09/xmldsig#rsa-sha1");

          break;
        case "DSA":
          filledTemplate = filledTemplate.replace(VERIFY_TEMPLATE_SIGNATURE_ALGORITHM,
              "http://www.w3.org/2000/09/xmldsig#dsa-sha1");

          break;
        case "ECDSA":
          filledTemplate = filledTemplate.replace(VERIFY_TEMPLATE_SIGNATURE_ALGORITHM,
              "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256");

          break;

        default:
          filledTemplate = filledTemplate.replace(VERIFY_TEMPLATE_SIGNATURE_ALGORITHM,
              "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256");
      }

      // The issuer name goes into XML text, so it is escaped first; for example, an ampersand in
      // the name becomes &amp;.
      filledTemplate = filledTemplate.replace(VERIFY_TEMPLATE_ISSUERNAME_REPLACE_MARKER,
          StringEscapeUtils.escapeXml10(cert.getIssuerDN().getName()));
      // The serial number is written in decimal, so 255 appears as 255 rather than FF.
      filledTemplate = filledTemplate.replace(VERIFY_TEMPLATE_SERIALNUMBER_REPLACE_MARKER,
          cert.getSerialNumber().toString());
      filledTemplate = filledTemplate.replace(VERIFY_TEMPLATE_SHA256_DIGEST_REPLACE_MARKER,
          Util.toBase64String(cert.getFingerprint("SHA-256")));
      // A parse failure, like a failure in any step above, is printed and wrapped as
      // VerificationException.
      templateDoc = XMLUtil.parseXML(filledTemplate.getBytes("UTF-8"));
    } catch (Exception e1) {
      e1.printStackTrace();

      throw new VerificationException(e1);
    }

    MOASPProfile moaProfile = deps.getMoaSpConnectionFactory().createMOASPProfile();
    VerificationRecord verificationRecord = deps.getVRecordFactory().create();
    // The certificate is checked at the current time, not at a time taken from the certificate.
    Date dateForVerification = new Date();
    VerifyResult verifyResult =
        MOAUtil.verifySignatureByMOA(templateDoc, VERIFY_TEMPLATE_SIGNATURE_LOCATION,
            dateForVerification, false, NS, moaProfile, false);
    SignatureVerificationResult signatureVerificationResult =
        deps.getSvrFactory().create(verifyResult);
    // The record built here always holds exactly one result, marked as an X509 check.
    signatureVerificationResult.setTypeOfVerification(VerificationType.X509);
    verificationRecord.addSignatureVerificationResult(signatureVerificationResult);
    return verificationRecord;
  }

  @Override
  public VerificationRecord verify(Object candidate, List<byte[]> detachedData,
      Map<String, Object> userData) throws VerificationException {
    throw new VerificationException("Detached signatures of this type are not supported yet");
  }
}
