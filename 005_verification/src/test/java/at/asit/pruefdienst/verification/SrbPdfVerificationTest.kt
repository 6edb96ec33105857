/*
 * Checks verification of a certificate PDF whose signature value is printed as text below its
 * fields. The signatureValue property rebuilds the notification XML through SrbApi from parameters
 * that mirror the printed fields. It canonicalizes that XML's SignedInfo and signs it with the key
 * from KG_test.p12. srbPdf lays out the fields and that value as text lines on one page. Each test
 * then expects detection as "srbpdf2011", or as "pdf-signed" when the form line matches no
 * profile.
 */
package at.asit.pruefdienst.verification

import at.asit.pruefdienst.verification.verifyclient.srbpdf.DummyHttpServletRequest
import at.asit.pruefdienst.verification.verifyclient.srbpdf.SrbApi
import java.io.ByteArrayOutputStream
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.util.Base64
import java.util.Hashtable
import java.util.Locale
import javax.xml.crypto.KeySelector
import javax.xml.crypto.dsig.XMLSignature
import javax.xml.crypto.dsig.XMLSignatureFactory
import javax.xml.crypto.dsig.dom.DOMValidateContext
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import at.asit.pruefdienst.verification.exception.DocumentNotSignedException
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

@OptIn(ExperimentalUnsignedTypes::class)
class SrbPdfVerificationTest : ProgramWiring() {
    /** The printed fields of a certificate in the 2011 layout, label to value. */
    private val fields = linkedMapOf(
        "BEZUG: SB INTERNET" to "GZ 4711/2026", "Familienname(n):" to "Mustermann", "Vorname(n):" to "Max",
        "Geschlecht:" to "männlich", "Geboren am:" to "01.02.1980", "Geburtsort:" to "Wien",
        "Tagesdatum:" to "01.06.2026", "Uhrzeit:" to "10:15", "Unterzeichner:" to "Pruefdienst Report Signer",
        "Aussteller-Zertifikat:" to "CN=Test CA,O=Pruefdienst Test,C=AT", "Serien-Nr.:" to "15720194693967783919",
        "Verfahren:" to "urn:xyz-demo:strafregisterbescheinigung", "Datum:" to "2026-06-01T10:15:00Z"
    )

    /**
     * The signature of the SRB authority (the key of the template's certificate, KG_test) over the
     * notification rebuilt from the fields.
     */
    private val signatureValue: String = run {
        // The values mirror the printed fields; only the sex is given as a code here. The sigvalue
        // is just a placeholder, since the real value is computed over this rebuilt notification.
        val parameters = Hashtable<String, Any>(mapOf(
            "sv" to "1", "tv" to "1", "gz" to "GZ 4711/2026", "familienname" to "Mustermann", "vorname" to "Max",
            "geschlecht" to "male", "gebdatum" to "01.02.1980", "gebort" to "Wien", "datumgenehmigung" to "01.06.2026",
            "einsichtszeit" to "10:15", "sigtime" to "2026-06-01T10:15:00Z",
            "sigvalue" to Base64.getEncoder().encodeToString(ByteArray(256)) // a placeholder of the right length
        ))
        // srbPdfToXml returns a DOM whose first ds:Signature element is unmarshalled below.
        val notification = SrbApi(jConfig.getSRBConfiguration("resource.path"))
            .srbPdfToXml(DummyHttpServletRequest(parameters), "srb_config.properties", "Strafregisterbescheinigung2011")
        // If the resource is missing, the stream is null and load yields an empty keystore.
        // getCertificate then gives null, and the call to publicKey fails.
        val keys = KeyStore.getInstance("PKCS12").apply {
            val p12 = SrbPdfVerificationTest::class.java.classLoader.getResourceAsStream("moa/keys/KG_test.p12")
            load(p12, "testpass".toCharArray())
        }
        val context = DOMValidateContext(
            KeySelector.singletonKeySelector(keys.getCertificate("kg_test").publicKey),
            notification.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0)
        ).apply { setProperty("org.jcp.xml.dsig.secureValidation", false) }
        // validating the placeholder value canonicalizes the SignedInfo, which is what gets signed
        val signedInfo = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context)
            .apply { validate(context) }.signedInfo
        // validate must run before this point: canonicalizedData is only filled after signing or
        // validating, so without it readBytes would fail on null. The boolean result of validate
        // is ignored.
        Base64.getEncoder().encodeToString(Signature.getInstance("SHA256withRSA").run {
            initSign(keys.getKey("kg_test", "testpass".toCharArray()) as PrivateKey)
            update(signedInfo.canonicalizedData.readBytes())
            sign()
        })
    }

    /** A PDF with the lines of the layout: each value below its label, the signature value in lines of 64. */
    private fun srbPdf(form: String = "Formular SRB/2011", fields: Map<String, String> = this.fields): ByteArray {
        // flatMap turns each entry into [label, value], so each value sits on the line below its
        // label. A 344-character Base64 value, for example, is split into five lines of 64 and one
        // of 24.
        val lines = listOf("Strafregisterbescheinigung", form) + fields.flatMap { it.toPair().toList() } +
            "Signaturwert:" + signatureValue.chunked(64) +
            "Informationen zur Prüfung der elektronischen Signatur finden Sie unter:" +
            "https://www.example.at/srb?tv=1&sv=1"
        return PDDocument().use { doc ->
            val page = PDPage().also { doc.addPage(it) }
            PDPageContentStream(doc, page).use { text ->
                text.beginText()
                // Helvetica, as a standard Type 1 font, only encodes WinAnsi characters. showText
                // throws for others, while the umlauts used here are covered.
                text.setFont(PDType1Font.HELVETICA, 8f)
                // With 10-point leading from y = 760 on the default Letter page, which is 792
                // points high, about 37 lines end near y = 390. The whole layout therefore fits on
                // one page.
                text.setLeading(10f)
                text.newLineAtOffset(40f, 760f)
                lines.forEach { text.showText(it); text.newLine() }
                text.endText()
            }
            // The document is saved to the buffer before use closes it.
            ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
        }
    }

    @Test
    fun `a certificate whose printed signature matches its fields is valid`() {
        // The format id is checked first, so a detection change fails here rather than in the
        // verification itself.
        val record = verify(srbPdf(), "srbpdf2011")
        val result = record.signatureVerificationResults.single()
        assertThat(result.isSignatureValid && result.isCertificateValid).isTrue()
        assertThat(result.subjectPrettyName).isEqualTo("Pruefdienst Report Signer")
        assertThat(record.toXMLString(Locale.GERMAN)).doesNotContain("#{")
    }

    @Test
    fun `a changed field fails the signature check`() {
        // Adding a pair with an existing key to a linked map only replaces the value and keeps the
        // position. The printed signature still covers "Max", so the signature fails while the
        // certificate stays valid.
        val changed = srbPdf(fields = fields + ("Vorname(n):" to "Moritz"))
        val result = verify(changed, "srbpdf2011").signatureVerificationResults.single()
        assertThat(result.isSignatureValid).isFalse()
        assertThat(result.isCertificateValid).isTrue()
    }

    @Test
    fun `a PDF that matches no profile is a plain PDF`() {
        // The different form line makes detection fall back to "pdf-signed". That verification
        // looks for an embedded PDF signature and finds none.
        val unknownForm = srbPdf(form = "Formular SRB/1999")
        // the plain PDF verification finds no PDF signature in it
        assertThrows<DocumentNotSignedException> { verify(unknownForm, "pdf-signed") }
    }
}
