// Stand-in for PDF-AS 4's MOA-SS connector: creates a CAdES signature (CMS, detached, with the
// signing certificate v2 attribute) with the key that moa.sign.KeyIdentifier of the configuration
// names, in-process with BouncyCastle.
package at.gv.egiz.pdfas.moa;

import at.gv.egiz.pdfas.common.exceptions.PdfAsException;
import at.gv.egiz.pdfas.lib.api.Configuration;
import at.iaik.commons.moa.ss.SigningKey;

import java.security.MessageDigest;
import java.util.List;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class MOAConnectorJ17 {
    private final SigningKey key;

    public MOAConnectorJ17(Configuration configuration) {
        // Only moa.sign.KeyIdentifier is read in this stub, while PDF-AS 4's MOA connector also
        // takes the MOA-SS service address and the signer certificate from moa.sign.url and
        // moa.sign.Certificate.
        this.key = new SigningKey(configuration.getValue("moa.sign.KeyIdentifier"));
    }

    public byte[] sign(byte[] data) throws PdfAsException {
        try {
            byte[] certHash = MessageDigest.getInstance("SHA-256").digest(key.getCertificate().getEncoded());
            AttributeTable attributes = new AttributeTable(new Attribute(
                PKCSObjectIdentifiers.id_aa_signingCertificateV2,
                new DERSet(new SigningCertificateV2(new ESSCertIDv2(certHash)))));
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().build())
                .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(attributes))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivateKey()), key.getCertificate()));
            generator.addCertificates(new JcaCertStore(List.of(key.getCertificate())));
            return generator.generate(new CMSProcessableByteArray(data), false).getEncoded();
        } catch (Exception e) {
            throw new PdfAsException("MOA-SS signature creation failed: " + e.getMessage(), e);
        }
    }
}
