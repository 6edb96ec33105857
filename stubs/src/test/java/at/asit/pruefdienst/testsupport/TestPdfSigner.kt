package at.asit.pruefdienst.testsupport

import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.security.Signature
import java.util.Calendar
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.cos.COSString
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface
import org.bouncycastle.asn1.ASN1EncodableVector
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.asn1.DERSet
import org.bouncycastle.asn1.cms.Attribute
import org.bouncycastle.asn1.cms.AttributeTable
import org.bouncycastle.asn1.ess.ESSCertIDv2
import org.bouncycastle.asn1.ess.SigningCertificateV2
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers
import org.bouncycastle.cert.jcajce.JcaCertStore
import org.bouncycastle.cms.CMSProcessableByteArray
import org.bouncycastle.cms.CMSSignedDataGenerator
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder

/** Makes PDFs and signs them with PDFBox in incremental updates, as a PDF signer does. */
object TestPdfSigner {
    /** A one-page PDF showing the text; with a user password it is encrypted. */
    fun newPdf(text: String = "Test document", userPassword: String? = null): ByteArray = PDDocument().use { doc ->
        val page = PDPage().also { doc.addPage(it) }
        PDPageContentStream(doc, page, PDPageContentStream.AppendMode.OVERWRITE, false).use {
            it.beginText()
            it.setFont(PDType1Font.HELVETICA, 12f)
            it.newLineAtOffset(72f, 720f)
            it.showText(text)
            it.endText()
        }
        userPassword?.let { doc.protect(StandardProtectionPolicy("owner-$it", it, AccessPermission()).apply { encryptionKeyLength = 128 }) }
        ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
    }

    /**
     * The PDF with one more signature appended in an incremental update. The CMS subfilters
     * (adbe.pkcs7.detached, ETSI.CAdES.detached) get a detached CMS SignedData over the byte range;
     * adbe.x509.rsa_sha1 gets the PKCS#1 signature value as an OCTET STRING and the certificate in /Cert.
     */
    fun sign(pdf: ByteArray, subFilter: String = "adbe.pkcs7.detached", signer: Signer = TestSigner.signer): ByteArray =
        PDDocument.load(pdf).use { doc ->
            val signature = PDSignature().apply {
                setFilter(PDSignature.FILTER_ADOBE_PPKLITE)
                setSubFilter(COSName.getPDFName(subFilter))
                signDate = Calendar.getInstance()
            }
            val pkcs1 = subFilter == "adbe.x509.rsa_sha1"
            if (pkcs1) {
                signature.cosObject.setItem(COSName.getPDFName("Cert"), COSString(signer.certificate.encoded))
            }
            doc.addSignature(signature, SignatureInterface { content ->
                val data = content.readBytes()
                if (pkcs1) {
                    DEROctetString(Signature.getInstance("SHA1withRSA").run {
                        initSign(signer.keyPair.private)
                        update(data)
                        sign()
                    }).encoded
                } else {
                    // a PAdES signature names its certificate in a signed attribute
                    val signingCertificate = AttributeTable(ASN1EncodableVector().apply {
                        if (subFilter == "ETSI.CAdES.detached") add(Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
                            DERSet(SigningCertificateV2(ESSCertIDv2(MessageDigest.getInstance("SHA-256").digest(signer.certificate.encoded))))))
                    })
                    CMSSignedDataGenerator().apply {
                        addSignerInfoGenerator(JcaSimpleSignerInfoGeneratorBuilder().setSignedAttributeGenerator(signingCertificate)
                            .build("SHA256withRSA", signer.keyPair.private, signer.certificate))
                        addCertificates(JcaCertStore(listOf(signer.certificate)))
                    }.generate(CMSProcessableByteArray(data), false).encoded
                }
            })
            ByteArrayOutputStream().also { doc.saveIncremental(it) }.toByteArray()
        }

    /** The PDF with a page added in an incremental update (after its signatures). */
    fun appendPage(pdf: ByteArray): ByteArray = PDDocument.load(pdf).use { doc ->
        doc.addPage(PDPage())
        doc.pages.cosObject.isNeedToBeUpdated = true
        doc.documentCatalog.cosObject.isNeedToBeUpdated = true
        ByteArrayOutputStream().also { doc.saveIncremental(it) }.toByteArray()
    }
}
