/*
 * Verifies one signed XML document per test instance, turns the result into a PDF report and reads
 * the report back. It checks the report text in German and English, the report's own signature and
 * byte range, that switching signing off leaves the report unsigned, that the program's own
 * verification accepts the signed report, and that a missing stylesheet or user configuration
 * stops construction. The generator gets a configuration and the translation function, and the
 * verification result comes from the same configuration.
 */
package at.asit.pruefdienst.protocolgeneration

import at.asit.pruefdienst.config.initPruefdienstProviders
import at.asit.pruefdienst.config.jConfigInit
import at.asit.pruefdienst.data.DocTypeStringGenerator
import at.asit.pruefdienst.formatdetection.service.initFormatDetectionService
import at.asit.pruefdienst.i18n.I18n
import at.asit.pruefdienst.testsupport.TestConfig
import at.asit.pruefdienst.testsupport.TestSigner
import at.asit.pruefdienst.verification.service.initVerificationService
import java.io.File
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper
import org.assertj.core.api.Assertions.assertThat
import org.bouncycastle.cms.CMSSignedData
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class ProtocolGenerationTest {
    /**
     * Providers are initialised right after the configuration loads, before verification and
     * report signing use them.
     */
    private val jConfig = jConfigInit().also { initPruefdienstProviders() }
    private val i18n = I18n.instance

    private val docTypes = DocTypeStringGenerator(i18n)
    private val detection = initFormatDetectionService(jConfig, docTypes)
    private val verification = initVerificationService(i18n, jConfig, docTypes)

    /**
     * The file name contract.xml is passed along with the verification so that it shows up in the
     * report.
     */
    private val record = TestSigner.signXmlEnveloped("<doc xmlns=\"urn:test\"><a>1</a></doc>").let { signed ->
        verification.verify(signed, detection.detectFormat(signed), "contract.xml")
    }

    /**
     * Uses the shared configuration unless the path of a changed copy is given, which is then
     * loaded afresh.
     */
    private fun generator(configPath: String? = null) =
        ProtocolGeneration(configPath?.let { jConfigInit(it) } ?: jConfig, i18n::translate)

    @Test
    fun `the report shows the document, the signer and the translated results`() {
        for ((locale, texts) in mapOf(
            Locale.GERMAN to listOf("Prüfprotokoll der Signaturprüfung", "Die Signatur ist gültig."),
            Locale.ENGLISH to listOf("Signature verification report", "Signature check")
        )) {
            val text = PDDocument.load(generator().generateProtocol(record, locale)).use { PDFTextStripper().getText(it) }
            assertThat(text).contains("contract.xml", "Test Signer", "Test CA").contains(texts)
        }
    }

    @Test
    fun `the report carries one signature over the whole file by the report signer, unless signing is off`(
        @TempDir dir: File
    ) {
        val report = generator().generateProtocol(record, Locale.GERMAN)
        PDDocument.load(report).use { pdf ->
            val signature = pdf.signatureDictionaries.single()
            val byteRange = signature.byteRange
            // A byte range that starts at 0 and whose second part ends at the file's end means the
            // signature covers the whole file except the signature contents.
            assertThat(byteRange[0]).isZero()
            assertThat(byteRange[2] + byteRange[3]).isEqualTo(report.size)
            val cms = CMSSignedData(signature.getContents(report))
            // The CMS in the signature contents carries exactly one certificate, the report
            // signer's.
            val holder = cms.certificates.getMatches(null).single()
            val certificate = CertificateFactory.getInstance("X.509")
                .generateCertificate(holder.encoded.inputStream()) as X509Certificate
            assertThat(certificate.subjectX500Principal.name).startsWith("CN=Pruefdienst Report Signer")
        }

        // The same configuration with sign.report set to false yields a report without any
        // signature dictionary.
        val unsigned = generator(TestConfig.defaultConfigWith(dir,
            "\"sign.report\" value=\"true\"" to "\"sign.report\" value=\"false\"")).generateProtocol(record, Locale.GERMAN)
        PDDocument.load(unsigned).use { assertThat(it.signatureDictionaries).isEmpty() }
    }

    @Test
    fun `the program's own signed report verifies as valid`() {
        val report = generator().generateProtocol(record, Locale.ENGLISH)
        val result = verification.verify(report, detection.detectFormat(report), "report.pdf").signatureVerificationResults.single()
        assertThat(result.isSignatureValid && result.isCertificateValid).isTrue()
        // A report signed over its full length is reported as covering the whole document.
        assertThat(result.isSignatureCoversWholeDocument).isTrue()
    }

    @Test
    fun `a missing stylesheet or an unreadable user configuration stops construction`(@TempDir dir: File) {
        // Construction, not report generation, fails with IllegalArgumentException when a
        // configured file cannot be found.
        assertThrows<IllegalArgumentException> {
            generator(TestConfig.defaultConfigWith(dir, "report.fop.xsl" to "missing.fop.xsl"))
        }
        assertThrows<IllegalArgumentException> {
            generator(TestConfig.defaultConfigWith(dir, "conf/templates/userconfig.fop" to "conf/templates/missing.fop"))
        }
    }
}
