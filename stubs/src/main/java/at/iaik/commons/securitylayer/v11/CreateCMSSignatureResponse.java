// Stand-in for IAIK commons' reader of a Security-Layer 1.1 CreateCMSSignatureResponse: the
// Base64 CMS signature in its CMSSignature element.
package at.iaik.commons.securitylayer.v11;

import at.iaik.commons.securitylayer.SecurityLayerException;

import java.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class CreateCMSSignatureResponse {
    public static final String NAMESPACE_URI = "http://www.buergerkarte.at/namespaces/securitylayer/20020225#";

    private final byte[] cmsSignature;

    public CreateCMSSignatureResponse(Document document) throws SecurityLayerException {
        NodeList nodes = document.getElementsByTagNameNS(NAMESPACE_URI, "CMSSignature");
        if (nodes.getLength() != 1) {
            throw new SecurityLayerException("Expected one CMSSignature element, found " + nodes.getLength() + ".");
        }
        try {
            cmsSignature = Base64.getMimeDecoder().decode(nodes.item(0).getTextContent().trim());
        } catch (IllegalArgumentException e) {
            throw new SecurityLayerException("CMSSignature is not Base64: " + e.getMessage());
        }
    }

    public byte[] getCmsSignature() {
        return cmsSignature;
    }
}
