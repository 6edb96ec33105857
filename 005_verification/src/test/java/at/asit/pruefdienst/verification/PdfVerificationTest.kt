/*
 * Checks PDF signature verification end to end: each test builds a PDF in memory with
 * TestPdfSigner and sends it through the format detection and verification service from
 * ProgramWiring. The cases cover the two CMS sub-filters, two signatures in incremental updates,
 * content appended or altered after signing, a PKCS#1 signature, and unsigned or
 * password-protected input. The first test also builds a second verification service from the
 * default configuration with form validation switched on, written to a temporary directory. That
 * service still uses the inherited detection.
 */
package at.asit.pruefdienst.verification

import at.asit.pruefdienst.config.jConfigInit
import at.asit.pruefdienst.exception.CustomVerifierException
import at.asit.pruefdienst.i18n.I18n
import at.asit.pruefdienst.testsupport.TestPdfSigner
import at.asit.pruefdienst.verification.exception.DocumentNotSignedException
import at.asit.pruefdienst.verification.service.initVerificationService
import java.io.File
import java.util.Locale
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

@OptIn(ExperimentalUnsignedTypes::class)
class PdfVerificationTest : ProgramWiring() {
    @Test
    fun `a CMS signature gives one valid result with signer, byte range and the signed ranges`(@TempDir dir: File) {
        // Each sub-filter is paired with the suffix expected in signatureType, so
        // "ETSI.CAdES.detached" must report "documentformat.adobepdf.fullname.pades".
        for ((subFilter, type) in listOf("adbe.pkcs7.detached" to "pkcs7", "ETSI.CAdES.detached" to "pades")) {
            val pdf = TestPdfSigner.sign(TestPdfSigner.newPdf(), subFilter)
            val result = verify(pdf).signatureVerificationResults.single()
            assertThat(result.isSignatureValid && result.isCertificateValid).describedAs(subFilter).isTrue()
            assertThat(result.subjectPrettyName).isEqualTo("Test Signer")
            assertThat(result.signatureDate).isNotNull()
            assertThat(result.signatureType).isEqualTo("documentformat.adobepdf.fullname.$type")
            assertThat(result.isSignatureCoversWholeDocument).isTrue()
            assertThat(result.documentModificationLevel).isEqualTo(DocumentModificationLevel.NONE)
            // byteRangeCovered holds four comma-separated integers: the offset and length of the
            // first range, then the offset and length of the second. Destructuring throws if fewer
            // than four are present.
            val (a, b, c, d) = result.byteRangeCovered.split(",").map { it.toInt() }
            assertThat(a).isEqualTo(0)
            // The first range starts at 0 and the second ends at the last byte of the file. Only
            // the gap between them is unsigned. In the expected data, fill keeps the bytes at b
            // and c−1 and zeroes from b+1 up to c−2: with b = 100 and c = 200, indices 101 to 198
            // become 0.
            assertThat(c + d).isEqualTo(pdf.size)
            // the signed ranges, the /Contents between them blanked
            assertThat(result.signedData!!.data).isEqualTo(pdf.copyOf().also { it.fill(0, b + 1, c - 1) })
        }

        // with form validation on, a PAdES signature reports the profile it fulfils
        val config = javaClass.classLoader.getResource("application_default_config.xml")!!.readText()
            .replace("\"form.validation.enabled\" value=\"false\"", "\"form.validation.enabled\" value=\"true\"")
        // If the replace finds no match, the configuration is unchanged and the assertion on
        // "PAdES" fails, which shows the edit took effect.
        val formChecking = initVerificationService(I18n.instance, jConfigInit(File(dir, "c.xml").apply { writeText(config) }.path), docTypes)
        val pades = TestPdfSigner.sign(TestPdfSigner.newPdf(), "ETSI.CAdES.detached")
        // This calls the second service directly, because the verify helper always uses the
        // inherited service.
        val record = formChecking.verify(pades, detection.detectFormat(pades))
        assertThat(record.signatureVerificationResults.single().signatureType).isEqualTo("PAdES")
        assertThat(record.toXMLString(Locale.GERMAN)).doesNotContain("#{")
    }

    @Test
    fun `of two signatures in incremental updates only the second covers the whole document`() {
        // The outer sign call signs the already signed file, so the document holds two signatures
        // in sequence. The result list is expected in signing order.
        val second = TestPdfSigner.sign(TestPdfSigner.sign(TestPdfSigner.newPdf()))
        val results = verify(second).signatureVerificationResults
        assertThat(results).hasSize(2)
        assertThat(results).allSatisfy { assertThat(it.isSignatureValid && it.isCertificateValid).isTrue() }
        // The first signature's byte range ends before the second update, so it no longer reaches
        // the end of the file.
        assertThat(results[0].isSignatureCoversWholeDocument).isFalse()
        assertThat(results[0].signatureAnnotations).contains(SignatureAnnotation.INCREMENTAL_UPDATE)
        assertThat(results[1].isSignatureCoversWholeDocument).isTrue()
        assertThat(results[1].signatureAnnotations).doesNotContain(SignatureAnnotation.INCREMENTAL_UPDATE)
    }

    @Test
    fun `content appended after signing is annotated and content changed fails the signature check`() {
        val signed = TestPdfSigner.sign(TestPdfSigner.newPdf())
        // Appending a page leaves the signed bytes untouched, so the signature stays valid. It is
        // reported as a visual modification instead.
        val appended = verify(TestPdfSigner.appendPage(signed)).signatureVerificationResults.single()
        assertThat(appended.isSignatureValid).isTrue()
        assertThat(appended.isSignatureCoversWholeDocument).isFalse()
        assertThat(appended.signatureAnnotations).contains(SignatureAnnotation.INCREMENTAL_UPDATE)
        assertThat(appended.documentModificationLevel).isEqualTo(DocumentModificationLevel.VISUAL)
        assertThat(appended.signatureAnnotations).contains(SignatureAnnotation.VISUAL_MODIFICATION_PAGE)

        // ISO-8859-1 maps every byte to one char and back, so all other bytes survive the round
        // trip. Both words have eight letters, so offsets and the byte range stay intact and only
        // the digest check can fail.
        val changed = String(signed, Charsets.ISO_8859_1).replace("Test document", "Test dokument")
            .toByteArray(Charsets.ISO_8859_1)
        // This guards against the text not being found, which would leave the signature valid for
        // the wrong reason.
        assertThat(changed).isNotEqualTo(signed)
        assertThat(verify(changed).signatureVerificationResults.single().isSignatureValid).isFalse()
    }

    @Test
    fun `a PKCS#1 signature is verified through the rebuilt CMS`() {
        val result = verify(TestPdfSigner.sign(TestPdfSigner.newPdf(), "adbe.x509.rsa_sha1")).signatureVerificationResults.single()
        assertThat(result.isSignatureValid && result.isCertificateValid).isTrue()
        assertThat(result.signatureType).isEqualTo("documentformat.adobepdf.fullname.pkcs1")
        assertThat(result.subjectPrettyName).isEqualTo("Test Signer")
    }

    @Test
    fun `an unsigned PDF is not signed and a password-protected one is refused`() {
        assertThrows<DocumentNotSignedException> { verify(TestPdfSigner.newPdf()) }
        // Password protection is reported as a CustomVerifierException carrying a specific VError,
        // not as an unsigned document.
        val protected = assertThrows<CustomVerifierException> { verify(TestPdfSigner.newPdf(userPassword = "secret")) }
        assertThat(protected.vError).isEqualTo(VError.messages_protecteddocument_text)
    }
}
