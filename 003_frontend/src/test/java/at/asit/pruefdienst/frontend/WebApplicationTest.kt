/*
 * Starts the whole web application on a random port with a 60 KB document limit and a 100 KB
 * multipart limit, and drives it through MockMvc and through a real HTTP client. It covers the
 * upload form and its language switch, the result page and its downloads, the messages for bad
 * uploads, error pages, the health endpoint with its TSL check, and the SOAP verification service
 * with its report, language, version and fault codes. Each upload leaves its result in the
 * session, so each upload flow shares one MockHttpSession across its requests.
 */
package at.asit.pruefdienst.frontend

import at.asit.pruefdienst.formatdetection.FormatDetectorResult
import at.asit.pruefdienst.frontend.webservice.VerificationWebService
import at.asit.pruefdienst.frontend.webservice.VerificationWebServiceParams
import at.asit.pruefdienst.testsupport.TestPdfSigner
import at.asit.pruefdienst.testsupport.TestSigner
import at.asit.pruefdienst.verification.service.VerificationService
import at.asit.pruefdienst.webservicebinding.VerificationFault
import at.asit.pruefdienst.webservicebinding.VerificationServicePortType
import at.asit.pruefdienst.webservicebinding.VerifyDocumentRequest
import at.iaik.commons.moa.sp.TslStatusEndpoint
import java.net.CookieManager
import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.Base64
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.test.web.server.LocalServerPort
import org.springframework.mock.web.MockHttpSession
import org.springframework.mock.web.MockMultipartFile
import org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic
import org.springframework.test.context.DynamicPropertyRegistry
import org.springframework.test.context.DynamicPropertySource
import org.springframework.test.web.servlet.MockMvc
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.content
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.header
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.view
import org.w3c.dom.Document

/**
 * With these limits a 70,000-byte document stays under the multipart limit of 102,400 bytes but
 * fails the 60 KB document limit, while a 120,000-byte body fails the multipart limit itself.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = ["pruefdienst.max-file-size=60KB", "spring.servlet.multipart.max-file-size=100KB"])
@AutoConfigureMockMvc
class WebApplicationTest(
    @Autowired private val mvc: MockMvc,
    @LocalServerPort private val port: Int,
    @Autowired private val detectFormat: (ByteArray) -> FormatDetectorResult,
    @Autowired private val verificationService: VerificationService,
    @Autowired private val verificationWebService: VerificationServicePortType,
) {
    companion object {
        private const val SERVICE_NS = "http://reference.e-government.gv.at/namespace/verificationservice/20120922#"
        /**
         * Binds port 0 to get a free port and closes the socket at once, so the port is free again
         * when the TSL status endpoint is started on it in the health test.
         */
        private val tslPort = ServerSocket(0).use { it.localPort }

        @JvmStatic
        @DynamicPropertySource
        fun properties(registry: DynamicPropertyRegistry) {
            // The health check points at the reserved port before the context starts; until
            // something listens there, the TSL state reads UNKNOWN.
            registry.add("pruefdienst.health.moaspss.endpoint") { "http://localhost:$tslPort/tsl-status" }
        }
    }

    /**
     * Signed once per test instance and reused as upload, as expected download and as SOAP
     * document.
     */
    private val signedXml = TestSigner.signXmlEnveloped("<doc xmlns=\"urn:test\"><a>1</a></doc>")

    /**
     * Posts each file under its own part name and sends detachedSig as true or false; the session
     * keeps the verification result for the requests that follow.
     */
    private fun upload(session: MockHttpSession, vararg files: MockMultipartFile, detached: Boolean = false) =
        mvc.perform(multipart("/file-upload").apply { files.forEach { file(it) } }
            .param("detachedSig", detached.toString()).session(session))

    /**
     * Defaults to the signed XML under the part name documents, the part the form verifies.
     */
    private fun xml(name: String = "signed.xml", bytes: ByteArray = signedXml) =
        MockMultipartFile("documents", name, "text/xml", bytes)

    @Test
    fun `the form is German by default and English on request`() {
        mvc.perform(get("/")).andExpect(redirectedUrl("/file-upload"))
        val session = MockHttpSession()
        // Without a locale parameter the form is German; the locale parameter switches the same
        // session to English.
        mvc.perform(get("/file-upload").session(session)).andExpect(content().string(org.hamcrest.Matchers.containsString("Signaturprüfung")))
        mvc.perform(get("/file-upload").param("locale", "en").session(session))
            .andExpect(content().string(org.hamcrest.Matchers.containsString("Signature verification")))
    }

    @Test
    fun `a signed document is verified, shown and downloadable`() {
        val session = MockHttpSession()
        // A successful upload redirects to /result, which reads the verification from the session.
        upload(session, xml()).andExpect(redirectedUrl("/result"))
        val page = mvc.perform(get("/result").session(session)).andExpect(status().isOk).andReturn().response.contentAsString
        assertThat(page).contains("Test Signer", "Test CA", "Die Signatur ist gültig.", "XML-Dokument")

        assertThat(mvc.perform(get("/download/document").session(session)).andReturn().response.contentAsByteArray)
            .isEqualTo(signedXml)
        // Index 0 is the only signature, so its certificate download equals the signer's encoded
        // certificate; index 1 is out of range and answers 400 further down.
        assertThat(mvc.perform(get("/download/certificate").param("signature_index", "0").session(session))
            .andReturn().response.contentAsByteArray).isEqualTo(TestSigner.certificate.encoded)
        mvc.perform(get("/download/signed_data").param("signature_index", "0").param("data_index", "0").session(session))
            .andExpect(status().isOk).andExpect(header().string("Content-Disposition", org.hamcrest.Matchers.containsString("signed_data_0_0")))
        val report = mvc.perform(get("/download/signed_report").session(session)).andReturn().response.contentAsByteArray
        // Every PDF file begins with the five bytes %PDF-.
        assertThat(String(report.copyOf(5))).isEqualTo("%PDF-")

        mvc.perform(get("/download/certificate").param("signature_index", "1").session(session)).andExpect(status().isBadRequest)
        // Without the session there is no document or report to send, so these answer 400.
        mvc.perform(get("/download/document")).andExpect(status().isBadRequest)
        mvc.perform(get("/download/signed_report")).andExpect(status().isBadRequest)
    }

    @Test
    fun `a detached signature reaches the verification`() {
        val file = "text".toByteArray()
        val signature = TestSigner.signXmlDetached(mapOf("document.txt" to file))
        val session = MockHttpSession()
        // detached = true sends detachedSig=true, so the file in documents is checked against the
        // signature in detachedSignature, whose reference name document.txt matches the uploaded
        // file name.
        upload(session, MockMultipartFile("documents", "document.txt", "text/plain", file),
            MockMultipartFile("detachedSignature", "signature.xml", "text/xml", signature), detached = true)
            .andExpect(redirectedUrl("/result"))
        assertThat(mvc.perform(get("/result").session(session)).andReturn().response.contentAsString).contains("Test Signer")
    }

    @Test
    fun `unsigned, missing, too many, badly named and too large uploads come back with their message`() {
        val session = MockHttpSession()
        // Each refused upload renders the uploadform view again with its message, in German
        // because this session has no locale set.
        fun messageOf(vararg files: MockMultipartFile): String =
            upload(session, *files).andExpect(view().name("uploadform")).andReturn().response.contentAsString
        assertThat(messageOf(xml(bytes = "<doc/>".toByteArray()))).contains("keine Signatur")
        assertThat(messageOf()).contains("Bitte wählen Sie ein Dokument")
        // Eleven files exceed the limit of ten.
        assertThat(messageOf(*Array(11) { xml() })).contains("höchstens 10 Dateien")
        // Angle brackets are not allowed in a file name.
        assertThat(messageOf(xml(name = "a<b>.xml"))).contains("Dateiname ist ung")
        // 70,000 bytes exceed the 60 KB document limit but not the multipart limit, so the
        // application's own size check answers.
        assertThat(messageOf(xml(bytes = ByteArray(70_000)))).contains("zu groß")
    }

    @Test
    fun `an expired session, an unknown page and an upload over the multipart limit lead back to the form with a message`() {
        // A result request without a session redirects to the form with the session-expired
        // message key as flash attribute.
        mvc.perform(get("/result")).andExpect(redirectedUrl("/file-upload"))
            .andExpect(flash().attribute("i18nErrorMsg", "messages.session-expired-error"))
        // A real client with a cookie store keeps the server session, so the English locale chosen
        // in the next request applies to the error pages that follow.
        val browser = HttpClient.newBuilder().cookieHandler(CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build()
        fun page(request: HttpRequest.Builder) = browser.send(request.build(), HttpResponse.BodyHandlers.ofString()).body()
        fun url(path: String) = HttpRequest.newBuilder(URI("http://localhost:$port$path"))
        page(url("/file-upload?locale=en"))
        assertThat(page(url("/no-such-page"))).contains("The requested page was not found.")

        val boundary = "part-boundary"
        // A hand-built multipart body carrying one file of 120,000 bytes, over the 100 KB
        // multipart limit, so the upload fails at that limit and the form comes back with the
        // too-large message.
        val upload = "--$boundary\r\nContent-Disposition: form-data; name=\"documents\"; filename=\"big.xml\"\r\n\r\n" +
            "x".repeat(120_000) + "\r\n--$boundary--\r\n"
        assertThat(page(url("/file-upload").header("Content-Type", "multipart/form-data; boundary=$boundary")
            .POST(HttpRequest.BodyPublishers.ofString(upload)))).contains("The uploaded file is too large.")
    }

    @Test
    fun `the health shows the TSL state to the actuator user only`() {
        // Health details need the actuator credentials; without them the endpoint answers 401.
        fun health() = mvc.perform(get("/actuator/health").with(httpBasic("actuator", "actuator")))
            .andReturn().response.contentAsString
        mvc.perform(get("/actuator/health")).andExpect(status().isUnauthorized)
        assertThat(health()).contains("\"moaSpssTsl\":{\"status\":\"UNKNOWN\"")
        // Once the TSL status endpoint listens on the reserved port, the same check reports UP and
        // lists the trust profile test.
        TslStatusEndpoint.main(arrayOf(tslPort.toString()))
        assertThat(health()).contains("\"moaSpssTsl\":{\"status\":\"UP\"", "trustProfiles.test.status")
    }

    /**
     * Wraps the request fields in a SOAP 1.1 or 1.2 envelope, with a Content-Type to match the
     * envelope namespace, posts it to the service endpoint and parses the answer, fault or not.
     */
    private fun soap(request: String, soap12: Boolean = false): Document {
        val envelope = if (soap12) "http://www.w3.org/2003/05/soap-envelope" else "http://schemas.xmlsoap.org/soap/envelope/"
        val body = "<s:Envelope xmlns:s=\"$envelope\" xmlns:v=\"$SERVICE_NS\"><s:Body><v:VerifyDocumentRequest>" +
            request + "</v:VerifyDocumentRequest></s:Body></s:Envelope>"
        val response = HttpClient.newHttpClient().send(
            HttpRequest.newBuilder(URI("http://localhost:$port/services/VerificationService"))
                .header("Content-Type", if (soap12) "application/soap+xml; charset=utf-8" else "text/xml; charset=utf-8")
                .header("SOAPAction", "\"\"").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
            HttpResponse.BodyHandlers.ofByteArray()
        )
        return TestSigner.parseXml(String(response.body()))
    }

    /**
     * Collects the text of every element with this local name in any namespace, in document order.
     */
    private fun Document.text(name: String) = getElementsByTagNameNS("*", name).let { (0 until it.length).map { i -> it.item(i).textContent } }

    /**
     * The document travels base64-encoded inside the Document element.
     */
    private fun document(bytes: ByteArray) = "<v:Document>" + Base64.getEncoder().encodeToString(bytes) + "</v:Document>"

    @Test
    fun `verifyDocument lists each signature in the requested language and signs its response`() {
        // An enveloped XML signature, a CMS signature and a signed PDF each go through the same
        // English request.
        for (signed in listOf(signedXml, TestSigner.signCms("content".toByteArray()), TestPdfSigner.sign(TestPdfSigner.newPdf()))) {
            val response = soap(document(signed) + "<v:Language>en</v:Language>")
            // The check text starts with the result code 0 followed by the English message.
            assertThat(response.text("SignatureCheck").single()).startsWith("0The signature is valid")
            assertThat(response.text("CertificateCheck").single()).startsWith("0The certificate is valid")
            val signedBody = response.getElementsByTagNameNS(SERVICE_NS, "VerifyDocumentResponse").item(0)
            // The signed response element is copied into a fresh document as its root, in place of
            // the placeholder <x/>, so it can be verified like any uploaded XML.
            val body = TestSigner.toBytes(TestSigner.parseXml("<x/>").apply { replaceChild(importNode(signedBody, true), documentElement) })
            // The response must carry exactly one signature, with a valid signature and a valid
            // certificate.
            val bodySignature = verificationService.verify(body, detectFormat(body)).signatureVerificationResults.single()
            assertThat(bodySignature.isSignatureValid && bodySignature.isCertificateValid).isTrue()
        }
    }

    @Test
    fun `a PDF report comes when asked for, and a fault when reports are off`() {
        val report = soap(document(signedXml) + "<v:RequestPDFReport>true</v:RequestPDFReport>").text("PDFDocument").single()
        assertThat(String(Base64.getDecoder().decode(report).copyOf(5))).isEqualTo("%PDF-")

        val service = verificationWebService as VerificationWebService
        // The service's params field is replaced by reflection with a copy that has reports off,
        // and restored in finally because the same service instance serves the other tests of the
        // shared Spring context.
        val reportsOff = VerificationWebService::class.java.getDeclaredField("params").apply { isAccessible = true }
        val params = reportsOff.get(service) as VerificationWebServiceParams
        reportsOff.set(service, params.copy(isPdfReportEnabled = false))
        try {
            val fault = assertThrows<VerificationFault> {
                // Called directly rather than over HTTP, so the fault arrives as a
                // VerificationFault carrying its error code.
                service.verifyDocument(VerifyDocumentRequest().apply { document = signedXml; isRequestPDFReport = true })
            }
            assertThat(fault.faultInfo.errorCode.toInt()).isEqualTo(1905)
        } finally {
            reportsOff.set(service, params)
        }
    }

    @Test
    fun `bad requests get their fault codes`() {
        val doc = document(signedXml)
        // Each request must answer exactly the paired fault code: an empty request, an unknown
        // trust profile, the language fr, version 4, a 70,000-byte document, eleven external
        // documents, a file id with an angle bracket and an unsigned document.
        for ((request, code) in listOf(
            "" to "1901",
            doc + "<v:TrustProfileID>other</v:TrustProfileID>" to "1903",
            doc + "<v:Language>fr</v:Language>" to "1904",
            doc + "<v:Version>4</v:Version>" to "1906",
            document(ByteArray(70_000)) to "4900",
            doc + "<v:ExternalDocuments>AAAA</v:ExternalDocuments>".repeat(11) to "2105",
            doc + "<v:FileID>a&lt;b</v:FileID>" to "2106",
            document("<doc/>".toByteArray()) to "2100",
        )) {
            assertThat(soap(request).text("ErrorCode")).describedAs(request.take(60)).containsExactly(code)
        }
    }

    @Test
    fun `a SOAP 1_2 request gets a SOAP 1_2 answer, with the verification time when asked`() {
        // Version 3 with the verification time requested; the answer must use the SOAP 1.2
        // envelope namespace and carry code 0 and a non-blank verification time.
        val request = document(signedXml) + "<v:Version>3</v:Version><v:RequestVerificationTime>true</v:RequestVerificationTime>"
        val response = soap(request, soap12 = true)
        assertThat(response.documentElement.namespaceURI).isEqualTo("http://www.w3.org/2003/05/soap-envelope")
        assertThat(response.text("SignatureCheck").single()).startsWith("0")
        assertThat(response.text("VerificationTime").single()).isNotBlank()
    }
}
