// Stand-in for the MOA-SS client's CreateSignatureClient: creates the XML signatures in-process with
// the JDK's XML Digital Signature API and the key group of the key identifier (the MOA-SS stand-in's
// keys), inserted into the embedding document at the given place.
package asit.moa.client.sign;

import asit.moa.client.exception.ClientException;

import at.iaik.commons.moa.ss.SigningKey;

import iaik.ixsil.algorithms.Transform;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import lombok.Setter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@Setter
public class CreateSignatureClient {
    private static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

    private String keyIdentifier;
    /**
     * The stub stores defaultAddress but never reads it and signs locally, unlike the MOA-SS
     * client, which sends the request to the service at that address.
     */
    private String defaultAddress;
    private SingleSignatureInfo[] singleSignatureInfos;

    /** Signs each document and gives the root element of the (last) signed document. */
    public Element sendSignatureRequest() throws ClientException {
        // With several SingleSignatureInfos, the stub returns only the last signed document's
        // root, and null when there are none. MOA-SS answers with one result per
        // SingleSignatureInfo.
        Element signed = null;
        try {
            SigningKey key = new SigningKey(keyIdentifier);
            XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
            for (SingleSignatureInfo info : singleSignatureInfos) {
                List<Reference> references = new ArrayList<>();
                // The stub reads no reference's metaInfo or structure, and no info's
                // isSecurityLayerConform flag. It fixes the digest and signature method whatever
                // the request asks.
                for (SignReference reference : info.getReferences()) {
                    List<javax.xml.crypto.dsig.Transform> transforms = new ArrayList<>();
                    for (Transform transform : reference.getTransformations()) {
                        transforms.add(transform.toJdkTransform(factory));
                    }
                    references.add(factory.newReference(reference.getReference(),
                        factory.newDigestMethod(DigestMethod.SHA256, null), transforms, null, null));
                }
                SignedInfo signedInfo = factory.newSignedInfo(factory.newCanonicalizationMethod(
                    CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                    factory.newSignatureMethod(RSA_SHA256, null), references);
                KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
                XPath xpath = XPathFactory.newInstance().newXPath();
                xpath.setNamespaceContext(info.getDocumentToEmbedNamespaces());
                // The document to embed goes to MOA-SS as a document of its own, the element as its root.
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                document.appendChild(document.importNode(info.getDocumentToEmbed(), true));
                Element parent = (Element) xpath.evaluate(info.getParentXPath(), document, XPathConstants.NODE);
                if (parent == null) {
                    throw new ClientException("No element at \"" + info.getParentXPath() + "\".", null);
                }
                Node nextSibling = parent.getChildNodes().item(info.getInsertIndex());
                DOMSignContext context = nextSibling == null ? new DOMSignContext(key.getPrivateKey(), parent)
                    : new DOMSignContext(key.getPrivateKey(), parent, nextSibling);
                context.setDefaultNamespacePrefix("dsig");
                factory.newXMLSignature(signedInfo, keyInfoFactory.newKeyInfo(List.of(
                    keyInfoFactory.newX509Data(List.of(key.getCertificate()))))).sign(context);
                signed = document.getDocumentElement();
            }
        } catch (ClientException e) {
            throw e;
        } catch (Exception e) {
            throw new ClientException("Signature creation failed: " + e.getMessage(), e);
        }
        return signed;
    }
}
