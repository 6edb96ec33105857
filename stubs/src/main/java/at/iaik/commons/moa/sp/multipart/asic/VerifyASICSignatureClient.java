// Stand-in for MOA-SP's ASiC signature verification client: verifies in-process each CAdES signature
// (META-INF/*signature*.p7s, with BouncyCastle) and each XAdES signature (META-INF/*signatures*.xml,
// with the XML signature stand-in) of an ASiC-S or ASiC-E container over the files it covers, and the
// signer certificates against the trust profile. A CAdES signature covers the one data file of an
// ASiC-S container, or the ASiC manifest of an ASiC-E container that names it.
package at.iaik.commons.moa.sp.multipart.asic;

import asit.moa.client.exception.ClientException;
import asit.moa.client.verify.ASICXMLSignatureResultImpl;
import asit.moa.client.verify.VerifySignatureClient;

import at.iaik.commons.moa.sp.multipart.MultipartClient;
import at.iaik.commons.util.CMSUtil;
import at.iaik.commons.util.XMLException;
import at.iaik.commons.util.XMLUtil;

import iaik.cms.SignerInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.Setter;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VerifyASICSignatureClient extends MultipartClient {
    private static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";
    private static final String ASIC = "http://uri.etsi.org/02918/v1.2.1#";
    private static final Map<String, String> DIGESTS = Map.of(
        DSIG + "sha1", "SHA-1", "http://www.w3.org/2001/04/xmlenc#sha256", "SHA-256",
        "http://www.w3.org/2001/04/xmldsig-more#sha384", "SHA-384", "http://www.w3.org/2001/04/xmlenc#sha512", "SHA-512");

    @Setter private byte[] asicSignature;
    /** "asics" or "asice". */
    @Setter private String asicExtension;

    public VerifyASICSignatureResponse sendVerifyASICSignatureRequest()
        throws IOException, CMSException, GeneralSecurityException, XMLException, ClientException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(asicSignature))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory()) {
                    entries.put(entry.getName(), zip.readAllBytes());
                }
            }
        }
        List<String> dataFiles = entries.keySet().stream()
            .filter(name -> !name.equals("mimetype") && !name.startsWith("META-INF/")).toList();
        if ("asics".equals(asicExtension) && dataFiles.size() != 1) {
            throw new IllegalArgumentException("An ASiC-S container holds one data file, not " + dataFiles.size() + ".");
        }
        VerifyASICSignatureResponse response = new VerifyASICSignatureResponse();
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            String name = entry.getKey();
            if (name.startsWith("META-INF/") && name.endsWith(".p7s") && name.contains("signature")) {
                verifyCAdES(name, entry.getValue(), entries, dataFiles, response.getAsicCMSSignatureResult());
            } else if (name.startsWith("META-INF/") && name.endsWith(".xml") && name.contains("signatures")) {
                verifyXAdES(entry.getValue(), entries, response.getAsicXMLSignatureResult());
            }
        }
        return response;
    }

    private void verifyCAdES(String name, byte[] signature, Map<String, byte[]> entries, List<String> dataFiles,
                             List<ASICCMSSignatureResult> results)
        throws CMSException, GeneralSecurityException, XMLException {
        byte[] content = "asics".equals(asicExtension) ? entries.get(dataFiles.get(0)) : null;
        List<String> signedFiles = new ArrayList<>(content != null ? dataFiles : List.of());
        boolean digestsMatch = true;
        for (Map.Entry<String, byte[]> manifest : entries.entrySet()) {
            if (content == null && manifest.getKey().startsWith("META-INF/ASiCManifest")) {
                Document document = XMLUtil.parseXML(manifest.getValue());
                Element sigReference = (Element) document.getElementsByTagNameNS(ASIC, "SigReference").item(0);
                if (sigReference != null && name.equals(decode(sigReference.getAttribute("URI")))) {
                    content = manifest.getValue();
                    NodeList references = document.getElementsByTagNameNS(ASIC, "DataObjectReference");
                    for (int i = 0; i < references.getLength(); i++) {
                        Element reference = (Element) references.item(i);
                        signedFiles.add(reference.getAttribute("URI"));
                        byte[] data = entries.get(decode(reference.getAttribute("URI")));
                        String algorithm = ((Element) reference.getElementsByTagNameNS(DSIG, "DigestMethod").item(0))
                            .getAttribute("Algorithm");
                        byte[] digest = Base64.getMimeDecoder().decode(
                            reference.getElementsByTagNameNS(DSIG, "DigestValue").item(0).getTextContent().trim());
                        digestsMatch &= data != null && DIGESTS.containsKey(algorithm)
                            && MessageDigest.isEqual(MessageDigest.getInstance(DIGESTS.get(algorithm)).digest(data), digest);
                    }
                }
            }
        }
        if (content == null) {
            throw new IllegalArgumentException("No ASiC manifest names the signature " + name + ".");
        }
        CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(content), signature);
        for (int signator = 1; signator <= signedData.getSignerInfos().size(); signator++) {
            ASICCMSSignatureResult result = new ASICCMSSignatureResult();
            Date signingTime = CMSUtil.getSigningTime(
                new SignerInfo(new ArrayList<>(signedData.getSignerInfos().getSigners()).get(signator - 1)));
            result.setSignatureDate(signingTime);
            result.setCAdESFormCheckResult(verifyCMS(signedData, signator, signingTime, result));
            if (!digestsMatch) {
                result.setSignatureCheckCode(1);
            }
            result.setSignedFiles(signedFiles);
            results.add(result);
        }
    }

    private void verifyXAdES(byte[] signatures, Map<String, byte[]> entries, List<ASICXMLSignatureResultImpl> results)
        throws XMLException, ClientException {
        Document document = XMLUtil.parseXML(signatures);
        NodeList signatureElements = document.getElementsByTagNameNS(DSIG, "Signature");
        for (int i = 0; i < signatureElements.getLength(); i++) {
            Element signature = (Element) signatureElements.item(i);
            VerifySignatureClient client = new VerifySignatureClient();
            client.setTrustProfileID(getTrustProfileID());
            client.setContent(document.getDocumentElement());
            client.addAdditionalNamespace("dsig", DSIG);
            client.setSignatureLocation("(//dsig:Signature)[" + (i + 1) + "]");
            List<String> signedFiles = new ArrayList<>();
            NodeList references = signature.getElementsByTagNameNS(DSIG, "Reference");
            for (int r = 0; r < references.getLength(); r++) {
                String uri = ((Element) references.item(r)).getAttribute("URI");
                byte[] data = entries.get(decode(uri));
                if (data != null) {
                    client.addAdditionalReference(uri, new ByteArrayInputStream(data));
                    if (!uri.startsWith("META-INF/")) {
                        signedFiles.add(uri);
                    }
                }
            }
            Date signingTime = XMLUtil.getETSISigningTimeFromSignaturNode(signature, true, false);
            client.setDate(signingTime);
            ASICXMLSignatureResultImpl result = client.sendVerifyRequest(new ASICXMLSignatureResultImpl());
            result.setSigningTime(signingTime);
            result.setSignedFiles(signedFiles);
            results.add(result);
        }
    }

    /** The zip entry name that a (URL-encoded) reference URI names. */
    private static String decode(String uri) {
        return URLDecoder.decode(uri, StandardCharsets.UTF_8);
    }
}
