// Stand-in for the MOA-SP client's VerifySignatureClient: verifies the XML signature at the
// signature location in-process with the JDK's XML Digital Signature API (detached data from the
// additional references) and checks the signer certificate against the trust profile at the date.
package asit.moa.client.verify;

import asit.moa.client.exception.ClientException;

import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.moa.sp.TrustProfile;
import at.iaik.commons.moa.sp.multipart.FormCheckResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.Key;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import lombok.Getter;
import lombok.Setter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class VerifySignatureClient {
    private static final String MOA_NS = "http://reference.e-government.gv.at/namespace/moa/20020822#";
    private static final String XADES_QUALIFYING_PROPERTIES = "QualifyingProperties";

    /**
     * The stub keeps defaultAddress but never reads it and verifies in-process, unlike the MOA-SP
     * client, which sends the request to the service at that address.
     */
    @Getter @Setter private String defaultAddress;
    @Getter @Setter private String trustProfileID;
    @Setter private Element content;
    @Setter private String signatureLocation;
    @Setter private boolean returnHashInputData;
    @Setter private Date date;
    private final NamespaceContextImpl namespaces = new NamespaceContextImpl();
    private final Map<String, byte[]> additionalReferences = new HashMap<>();

    public void addAdditionalReference(String uri, InputStream data) {
        try (data) {
            additionalReferences.put(uri, data.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void addAdditionalNamespace(String prefix, String uri) {
        namespaces.addNamespace(prefix, uri);
    }

    /** The request as MOA-SP would get it, for logging. */
    public Node getRequest() {
        // The stub's logged request holds only SignatureLocation and TrustProfileID directly under
        // the root. A real VerifyXMLSignatureRequest also carries the signed document inside
        // VerifySignatureInfo, so this log never shows the content.
        Document request = newDocument();
        Element root = (Element) request.appendChild(request.createElementNS(MOA_NS, "VerifyXMLSignatureRequest"));
        append(root, "SignatureLocation", signatureLocation);
        append(root, "TrustProfileID", trustProfileID);
        return request;
    }

    public VerifyResult sendVerifyRequest() throws ClientException {
        return sendVerifyRequest(new VerifyResult());
    }

    /** Verifies as {@link #sendVerifyRequest()} into the given result (the ASiC stand-in's XML result). */
    public <T extends VerifyResult> T sendVerifyRequest(T result) throws ClientException {
        Date verificationDate = date == null ? new Date() : date;
        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            xpath.setNamespaceContext(namespaces);
            Element signature = (Element) xpath.evaluate(signatureLocation, content, XPathConstants.NODE);
            if (signature == null) {
                throw new ClientException("No signature at \"" + signatureLocation + "\".", null);
            }
            DOMValidateContext context = new DOMValidateContext(new KeySelector() {
                @Override
                public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
                                                XMLCryptoContext ctx) throws KeySelectorException {
                    X509Certificate certificate = signerCertificate(keyInfo);
                    if (certificate == null) {
                        throw new KeySelectorException("No signer certificate in KeyInfo.");
                    }
                    Key key = certificate.getPublicKey();
                    return () -> key;
                }
            }, signature);
            registerIds(context, content.getOwnerDocument().getDocumentElement());
            context.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
            // MOA-SP accepts what the JDK's secure mode forbids (SHA-1, XSLT transforms).
            context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
            XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
            URIDereferencer defaultDereferencer = factory.getURIDereferencer();
            context.setURIDereferencer((uriReference, ctx) -> {
                byte[] data = additionalReferences.get(uriReference.getURI());
                return data != null ? new OctetStreamData(new ByteArrayInputStream(data))
                    : defaultDereferencer.dereference(uriReference, ctx);
            });
            XMLSignature xmlSignature = factory.unmarshalXMLSignature(context);
            boolean valid;
            try {
                valid = xmlSignature.validate(context);
            } catch (XMLSignatureException e) {
                valid = false;
            }
            return toResult(result, xmlSignature, signature, valid, signerCertificate(xmlSignature.getKeyInfo()),
                verificationDate);
        } catch (MarshalException | XPathExpressionException | CertificateException e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    private <T extends VerifyResult> T toResult(T result, XMLSignature xmlSignature, Element signature, boolean valid,
                                                X509Certificate signer, Date verificationDate)
        throws CertificateEncodingException, CertificateException {
        result.setSignatureCheckCode(valid ? 0 : 1);
        // The stub reports the manifest check as passed (0) without examining any manifest, and
        // xmldsigManifestCheckCode stays -1. MOA-SP reports the outcome of its own manifest
        // checks.
        result.setManifestCheckCode(0);
        result.setDateOfVerification(verificationDate);
        result.setFormCheckResult(new FormCheckResult(
            signature.getElementsByTagNameNS("*", XADES_QUALIFYING_PROPERTIES).getLength() > 0 ? "XAdES" : "XMLDSig"));
        // The stub fills only the certificate, names, serial, certificate check and
        // public-authority flag. qualifiedCertificate, issuerCountryCode and the TSL fields stay
        // unset, whereas MOA-SP reports them for the signer.
        if (signer != null) {
            iaik.x509.X509Certificate certificate = new iaik.x509.X509Certificate(signer.getEncoded());
            result.setCertificate(certificate);
            result.setSubjectName(certificate.getSubjectDN());
            result.setIssuerName(certificate.getIssuerDN());
            result.setSubjectSerial(certificate.getSerialNumber());
            result.setCertificateCheckCode(TrustProfile.check(trustProfileID, signer, verificationDate));
            result.setPublicAuthority(TrustProfile.isPublicAuthority(signer));
        } else {
            result.setCertificateCheckCode(TrustProfile.NOT_TRUSTED);
        }
        if (returnHashInputData) {
            List<VerifyResult.HashInputData> hashInputData = new ArrayList<>();
            for (Object reference : xmlSignature.getSignedInfo().getReferences()) {
                InputStream in = ((Reference) reference).getDigestInputStream();
                if (in != null) {
                    try (in) {
                        byte[] data = in.readAllBytes();
                        if (data.length > 0) {
                            hashInputData.add(new VerifyResult.HashInputData(data));
                        }
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }
            result.setHashInputData(hashInputData);
        }
        // The stub's response node holds only the SignatureCheck and CertificateCheck codes.
        // MOA-SP's response also carries SignerInfo with the signer certificate, so code that
        // reads the certificate from this node finds none here.
        Document response = newDocument();
        Element root = (Element) response.appendChild(response.createElementNS(MOA_NS, "VerifyXMLSignatureResponse"));
        append((Element) root.appendChild(response.createElementNS(MOA_NS, "SignatureCheck")), "Code",
            String.valueOf(result.getSignatureCheckCode()));
        append((Element) root.appendChild(response.createElementNS(MOA_NS, "CertificateCheck")), "Code",
            String.valueOf(result.getCertificateCheckCode()));
        result.setVerifyXMLSignatureResponse(response);
        return result;
    }

    /** The first certificate in the KeyInfo's X509Data, or null. */
    private static X509Certificate signerCertificate(KeyInfo keyInfo) {
        for (Object data : keyInfo == null ? List.of() : keyInfo.getContent()) {
            if (data instanceof X509Data) {
                for (Object c : ((X509Data) data).getContent()) {
                    if (c instanceof X509Certificate) {
                        return (X509Certificate) c;
                    }
                }
            }
        }
        return null;
    }

    /** Makes the Id attributes of the document's elements known, so that "#id" references resolve. */
    private static void registerIds(DOMValidateContext context, Element element) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.item(i).getLocalName() == null ? attributes.item(i).getNodeName()
                : attributes.item(i).getLocalName();
            if (name.equalsIgnoreCase("id") && attributes.item(i).getNamespaceURI() == null) {
                context.setIdAttributeNS(element, null, attributes.item(i).getNodeName());
            }
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                registerIds(context, (Element) child);
            }
        }
    }

    private static Document newDocument() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void append(Element parent, String name, String text) {
        parent.appendChild(parent.getOwnerDocument().createElementNS(MOA_NS, name))
            .setTextContent(text);
    }
}
