// Stand-in for IAIK commons' MOAUtil: hands an XML signature to the MOA-SP client of the profile.
package at.iaik.commons.util;

import asit.moa.client.exception.ClientException;
import asit.moa.client.verify.VerifyResult;
import asit.moa.client.verify.VerifySignatureClient;

import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.moa.MOAException;
import at.iaik.commons.moa.profile.MOASPProfile;

import java.util.Collections;
import java.util.Date;

import org.w3c.dom.Document;

public class MOAUtil {
    /** Verifies the signature at the XPath in the XML document given as bytes. */
    public static VerifyResult verifySignatureByMOABase64Encoded(byte[] data, String signatureLocation, Date date,
        boolean returnHashInputData, NamespaceContextImpl ns, MOASPProfile profile, boolean formValidation) {
        try {
            return verifySignatureByMOA(XMLUtil.parseXML(data), signatureLocation, date, returnHashInputData, ns,
                profile, formValidation);
        } catch (XMLException e) {
            throw new MOAException(e.getMessage(), e);
        }
    }

    /** Verifies the signature at the XPath in the document; the form check always runs here. */
    public static VerifyResult verifySignatureByMOA(Document document, String signatureLocation, Date date,
        boolean returnHashInputData, NamespaceContextImpl ns, MOASPProfile profile, boolean formValidation) {
        try {
            VerifySignatureClient client = profile.getMOASPClient();
            client.setContent(document.getDocumentElement());
            for (String prefix : Collections.list(ns.getRegisteredPrefixes())) {
                client.addAdditionalNamespace(prefix, ns.getNamespaceURI(prefix));
            }
            client.setSignatureLocation(signatureLocation);
            client.setReturnHashInputData(returnHashInputData);
            client.setDate(date);
            return client.sendVerifyRequest();
        } catch (ClientException e) {
            throw new MOAException(e.getMessage(), e);
        }
    }
}
