/*
 * Feeds sample byte arrays to the format detection service built from the shipped configuration,
 * and checks the format id, acceptance, signed flag, media type and German label it reports. The
 * samples cover PDF, plain and signed XML, XML formats recognised by root element and namespace,
 * CMS, certificates, S/MIME, ASiC and OLE containers, unknown bytes and empty input. Every
 * positive case goes through assertDetected, so a changed label or media type fails there.
 */
package at.asit.pruefdienst.formatdetection

import at.asit.pruefdienst.config.jConfigInit
import at.asit.pruefdienst.data.DocTypeStringGenerator
import at.asit.pruefdienst.data.MEDIA_TYPE_ASIC
import at.asit.pruefdienst.data.MEDIA_TYPE_X509_CERT
import at.asit.pruefdienst.formatdetection.service.FormatDetectionServiceException
import at.asit.pruefdienst.formatdetection.service.initFormatDetectionService
import at.asit.pruefdienst.i18n.I18n
import at.asit.pruefdienst.testsupport.TestSigner
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.springframework.http.MediaType

class FormatDetectionTest {
    /**
     * One service serves all tests of the instance, built from the shipped configuration and the
     * label generator for both languages.
     */
    private val service = initFormatDetectionService(jConfigInit(), DocTypeStringGenerator(I18n.instance))

    /**
     * Checks all five reported properties at once; every sample must also be accepted, unknown
     * bytes included.
     */
    private fun assertDetected(bytes: ByteArray, id: String, signed: Boolean, mediaType: MediaType, german: String) {
        val result = service.detectFormat(bytes)
        assertThat(result.id).isEqualTo(id)
        assertThat(result.isAccepted).isTrue()
        assertThat(result.isSigned).isEqualTo(signed)
        assertThat(result.mimeType).isEqualTo(mediaType)
        assertThat(result.germanDocTypeString).isEqualTo(german)
    }

    @Test
    fun `a pdf is detected as a pdf for the pdf verification`() {
        // A one-page PDF without any signature, written to memory.
        val pdf = ByteArrayOutputStream().also { out ->
            PDDocument().use { it.addPage(PDPage()); it.save(out) }
        }.toByteArray()
        // signed or not, a PDF goes on to the PDF verification, which finds out
        assertDetected(pdf, "pdf-signed", true, MediaType.APPLICATION_PDF, "PDF-Dokument")
    }

    @Test
    fun `xml documents are detected with their signed flag and instance type`() {
        val xml = "<doc xmlns=\"urn:test\"><a>1</a></doc>"
        assertDetected(xml.toByteArray(), "xml", false, MediaType.APPLICATION_XML, "XML-Dokument")
        assertDetected(TestSigner.signXmlEnveloped(xml), "xml", true, MediaType.APPLICATION_XML, "XML-Dokument")
        // a root with a format's local name but in no namespace is no such format
        assertDetected("<Notification><a>1</a></Notification>".toByteArray(), "xml", false, MediaType.APPLICATION_XML,
            "XML-Dokument")

        // A root element in the namespace of invoice version 2.1 selects the erechnungv21 format,
        // whose label carries the version twice, in the name and as v2.1.
        val invoice = """<er:Invoice xmlns:er="http://www.ebinterface.at/schema/2p1/">
            <er:InvoiceNumber>4711</er:InvoiceNumber><er:InvoiceDate>2026-12-01</er:InvoiceDate></er:Invoice>"""
        assertDetected(TestSigner.signXmlEnveloped(invoice), "erechnungv21", true, MediaType.APPLICATION_XML,
            "E-Rechnung (ebInterface 2.1) v2.1")

        // A mandate root in its namespace, with the mandate id as attribute, is detected as
        // mandate once it carries an enveloped signature.
        val mandate = """<md:Mandate xmlns:md="http://reference.e-government.gv.at/namespace/mandates/20040701#"
            MandateID="m-1"><md:Annotation>test</md:Annotation></md:Mandate>"""
        assertDetected(TestSigner.signXmlEnveloped(mandate), "mandate", true, MediaType.APPLICATION_XML, "Vollmacht")
    }

    @Test
    fun `binary signature formats and containers are detected`() {
        assertDetected(TestSigner.signCms("content".toByteArray()), "cms", true, MediaType.APPLICATION_OCTET_STREAM,
            "CMS-Signatur")
        assertDetected(TestSigner.certificate.encoded, "x509v3certificate", true,
            MEDIA_TYPE_X509_CERT, "X.509-Zertifikat")
        assertDetected(TestSigner.signSmime("Hallo"), "mime", true, MediaType.APPLICATION_OCTET_STREAM,
            "S/MIME-Nachricht")

        // A zip whose first entry is mimetype, naming ASiC-S, followed by a CMS signature under
        // META-INF, is reported as a signed ASiC container.
        val asic = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry("mimetype"))
                zip.write("application/vnd.etsi.asic-s+zip".toByteArray())
                zip.putNextEntry(ZipEntry("META-INF/signature.p7s"))
                zip.write(TestSigner.signCms("data".toByteArray()))
            }
        }.toByteArray()
        assertDetected(asic, "asic", true, MEDIA_TYPE_ASIC, "ASiC-Container")

        // Eight leading bytes plus 504 zero bytes make a 512-byte input, which the detector
        // reports as an unsigned ole document.
        val ole = byteArrayOf(0xD0.toByte(), 0xCF.toByte(), 0x11, 0xE0.toByte(), 0xA1.toByte(), 0xB1.toByte(), 0x1A,
            0xE1.toByte()) + ByteArray(504)
        assertDetected(ole, "ole", false, MediaType.APPLICATION_OCTET_STREAM, "OLE-Verbunddokument")
    }

    @Test
    fun `unknown bytes are detected as unknown and empty input is refused`() {
        assertDetected(byteArrayOf(1, 2, 3, 4, 5), "unknown", false, MediaType.APPLICATION_OCTET_STREAM,
            "Unbekanntes Format")
        // Zero bytes are not reported as unknown but refused with an exception.
        assertThrows<FormatDetectionServiceException> { service.detectFormat(ByteArray(0)) }
    }
}
