// Stand-in for asit.not's Reconstruction: rebuilds a notification's XML signature with the JDK's XML Signature API.
package asit.not.signature;

import asit.not.NotificationException;

import iaik.ixsil.algorithms.Transform;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Reconstruction {
    private static final String ETSI_NS = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Puts a dsig:Signature (prefix dsig, declared on the root element too) with the given ids into
     * the element that signatureParentXPath selects (prefixes as declared on the root element),
     * before its child node at position (appended if there is none). Its SignedInfo (inclusive C14N,
     * SHA-256, RSA or ECDSA by the certificate's key) references the whole document through the
     * transforms, the XAdES SignedProperties (etsi:SigningTime holding signingTime as given) and,
     * when manifestReferences is not empty, a dsig:Manifest of them. KeyInfo holds the certificate.
     * The digest values are real. The signature value is not: the signer's key is not here, so it
     * comes from a throwaway key, for the caller to overwrite with the real one. Returns doc.
     */
    public static Document generateNotificationSignature(Document doc, String signatureId, String referenceId,
        String signedPropertiesId, String signingTime, Transform[] transforms, String signatureParentXPath,
        int position, X509Certificate certificate, List<Reference> manifestReferences, String manifestId)
        throws NotificationException, GeneralSecurityException, MarshalException, XMLSignatureException,
        XPathExpressionException {
        Element root = doc.getDocumentElement();
        Element parent = selectElement(root, signatureParentXPath);
        root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:dsig", XMLSignature.XMLNS);

        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        DigestMethod sha256 = factory.newDigestMethod(DigestMethod.SHA256, null);
        List<javax.xml.crypto.dsig.Transform> jdkTransforms = new ArrayList<>();
        for (Transform transform : transforms) {
            jdkTransforms.add(transform.toJdkTransform(factory));
        }
        List<Reference> references = new ArrayList<>();
        references.add(factory.newReference("", sha256, jdkTransforms, null, referenceId));
        references.add(factory.newReference("#" + signedPropertiesId, sha256, null,
            "http://uri.etsi.org/01903#SignedProperties", null));
        List<XMLObject> objects = new ArrayList<>();
        objects.add(factory.newXMLObject(
            List.of(new DOMStructure(qualifyingProperties(doc, signatureId, signedPropertiesId, signingTime))),
            null, null, null));
        if (!manifestReferences.isEmpty()) {
            references.add(factory.newReference("#" + manifestId, sha256, null, Manifest.TYPE, null));
            objects.add(factory.newXMLObject(List.of(factory.newManifest(manifestReferences, manifestId)),
                null, null, null));
        }

        String keyAlgorithm = certificate.getPublicKey().getAlgorithm();
        String signatureMethod;
        if ("RSA".equals(keyAlgorithm)) {
            signatureMethod = SignatureMethod.RSA_SHA256;
        } else if ("EC".equals(keyAlgorithm)) {
            signatureMethod = SignatureMethod.ECDSA_SHA256;
        } else {
            throw new NotificationException("Unsupported signer key algorithm " + keyAlgorithm);
        }
        KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
        XMLSignature signature = factory.newXMLSignature(
            factory.newSignedInfo(
                factory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                factory.newSignatureMethod(signatureMethod, null), references),
            keyInfoFactory.newKeyInfo(List.of(keyInfoFactory.newX509Data(List.of(certificate)))),
            objects, signatureId, null);

        KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgorithm);
        generator.initialize("RSA".equals(keyAlgorithm) ? 1024 : 256);
        Node nextSibling = parent.getChildNodes().item(position);
        DOMSignContext context = nextSibling == null
            ? new DOMSignContext(generator.generateKeyPair().getPrivate(), parent)
            : new DOMSignContext(generator.generateKeyPair().getPrivate(), parent, nextSibling);
        context.setDefaultNamespacePrefix("dsig");
        signature.sign(context);
        return doc;
    }

    private static Element selectElement(Element root, String xpath) throws NotificationException,
        XPathExpressionException {
        XPath evaluator = XPathFactory.newInstance().newXPath();
        evaluator.setNamespaceContext(new NamespaceContext() {
            @Override
            public String getNamespaceURI(String prefix) {
                return root.lookupNamespaceURI(prefix);
            }

            @Override
            public String getPrefix(String namespaceURI) {
                return root.lookupPrefix(namespaceURI);
            }

            @Override
            public Iterator<String> getPrefixes(String namespaceURI) {
                return List.of(root.lookupPrefix(namespaceURI)).iterator();
            }
        });
        Node node = (Node) evaluator.evaluate(xpath, root.getOwnerDocument(), XPathConstants.NODE);
        if (!(node instanceof Element)) {
            throw new NotificationException("No element " + xpath + " for the signature.");
        }
        return (Element) node;
    }

    /** etsi:QualifyingProperties for the signature, its SignedProperties with an ID-typed Id. */
    private static Element qualifyingProperties(Document doc, String signatureId, String signedPropertiesId,
        String signingTime) {
        Element qualifyingProperties = doc.createElementNS(ETSI_NS, "etsi:QualifyingProperties");
        qualifyingProperties.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:etsi", ETSI_NS);
        qualifyingProperties.setAttribute("Target", "#" + signatureId);
        Element signedProperties = doc.createElementNS(ETSI_NS, "etsi:SignedProperties");
        signedProperties.setAttribute("Id", signedPropertiesId);
        signedProperties.setIdAttribute("Id", true);
        Element signedSignatureProperties = doc.createElementNS(ETSI_NS, "etsi:SignedSignatureProperties");
        Element time = doc.createElementNS(ETSI_NS, "etsi:SigningTime");
        time.setTextContent(signingTime);
        signedSignatureProperties.appendChild(time);
        signedProperties.appendChild(signedSignatureProperties);
        qualifyingProperties.appendChild(signedProperties);
        return qualifyingProperties;
    }
}
