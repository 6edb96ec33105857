package at.asit.pruefdienst.frontend

import at.asit.pruefdienst.testsupport.TestSigner
import at.iaik.commons.moa.sp.TslStatusEndpoint
import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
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

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = ["pruefdienst.max-file-size=20KB"])
@AutoConfigureMockMvc
class WebApplicationTest(@Autowired private val mvc: MockMvc, @LocalServerPort private val port: Int) {
    companion object {
        private val tslPort = ServerSocket(0).use { it.localPort }

        @JvmStatic
        @DynamicPropertySource
        fun properties(registry: DynamicPropertyRegistry) {
            registry.add("pruefdienst.health.moaspss.endpoint") { "http://localhost:$tslPort/tsl-status" }
        }
    }

    private val signedXml = TestSigner.signXmlEnveloped("<doc xmlns=\"urn:test\"><a>1</a></doc>")

    private fun upload(session: MockHttpSession, vararg files: MockMultipartFile, detached: Boolean = false) =
        mvc.perform(multipart("/file-upload").apply { files.forEach { file(it) } }
            .param("detachedSig", detached.toString()).session(session))

    private fun xml(name: String = "signed.xml", bytes: ByteArray = signedXml) =
        MockMultipartFile("documents", name, "text/xml", bytes)

    @Test
    fun `the form is German by default and English on request`() {
        mvc.perform(get("/")).andExpect(redirectedUrl("/file-upload"))
        val session = MockHttpSession()
        mvc.perform(get("/file-upload").session(session)).andExpect(content().string(org.hamcrest.Matchers.containsString("Signaturprüfung")))
        mvc.perform(get("/file-upload").param("locale", "en").session(session))
            .andExpect(content().string(org.hamcrest.Matchers.containsString("Signature verification")))
    }

    @Test
    fun `a signed document is verified, shown and downloadable`() {
        val session = MockHttpSession()
        upload(session, xml()).andExpect(redirectedUrl("/result"))
        val page = mvc.perform(get("/result").session(session)).andExpect(status().isOk).andReturn().response.contentAsString
        assertThat(page).contains("Test Signer", "Test CA", "Die Signatur ist gültig.")

        assertThat(mvc.perform(get("/download/document").session(session)).andReturn().response.contentAsByteArray)
            .isEqualTo(signedXml)
        assertThat(mvc.perform(get("/download/certificate").param("signature_index", "0").session(session))
            .andReturn().response.contentAsByteArray).isEqualTo(TestSigner.certificate.encoded)
        mvc.perform(get("/download/signed_data").param("signature_index", "0").param("data_index", "0").session(session))
            .andExpect(status().isOk).andExpect(header().string("Content-Disposition", org.hamcrest.Matchers.containsString("signed_data_0_0")))
        val report = mvc.perform(get("/download/signed_report").session(session)).andReturn().response.contentAsByteArray
        assertThat(String(report.copyOf(5))).isEqualTo("%PDF-")

        mvc.perform(get("/download/certificate").param("signature_index", "1").session(session)).andExpect(status().isBadRequest)
        mvc.perform(get("/download/document")).andExpect(status().isBadRequest)
        mvc.perform(get("/download/signed_report")).andExpect(status().isBadRequest)
    }

    @Test
    fun `a detached signature reaches the verification`() {
        val file = "text".toByteArray()
        val signature = TestSigner.signXmlDetached(mapOf("document.txt" to file))
        val session = MockHttpSession()
        upload(session, MockMultipartFile("documents", "document.txt", "text/plain", file),
            MockMultipartFile("detachedSignature", "signature.xml", "text/xml", signature), detached = true)
            .andExpect(redirectedUrl("/result"))
        assertThat(mvc.perform(get("/result").session(session)).andReturn().response.contentAsString).contains("Test Signer")
    }

    @Test
    fun `unsigned, missing, too many, badly named and too large uploads come back with their message`() {
        val session = MockHttpSession()
        fun messageOf(vararg files: MockMultipartFile): String =
            upload(session, *files).andExpect(view().name("uploadform")).andReturn().response.contentAsString
        assertThat(messageOf(xml(bytes = "<doc/>".toByteArray()))).contains("keine Signatur")
        assertThat(messageOf()).contains("Bitte wählen Sie ein Dokument")
        assertThat(messageOf(*Array(11) { xml() })).contains("höchstens 10 Dateien")
        assertThat(messageOf(xml(name = "a<b>.xml"))).contains("Dateiname ist ung")
        assertThat(messageOf(xml(bytes = ByteArray(30_000)))).contains("zu groß")
    }

    @Test
    fun `an expired session and an unknown page lead back to the form with a message`() {
        mvc.perform(get("/result")).andExpect(redirectedUrl("/file-upload"))
            .andExpect(flash().attribute("i18nErrorMsg", "messages.session-expired-error"))
        val response = HttpClient.newHttpClient().send(
            HttpRequest.newBuilder(URI("http://localhost:$port/no-such-page")).build(), HttpResponse.BodyHandlers.discarding()
        )
        assertThat(response.statusCode()).isEqualTo(302)
        assertThat(response.headers().firstValue("Location").get()).describedAs(response.headers().toString()).contains("/file-upload")
    }

    @Test
    fun `the health shows the TSL state to the actuator user only`() {
        fun health() = mvc.perform(get("/actuator/health").with(httpBasic("actuator", "actuator")))
            .andReturn().response.contentAsString
        mvc.perform(get("/actuator/health")).andExpect(status().isUnauthorized)
        assertThat(health()).contains("\"moaSpssTsl\":{\"status\":\"UNKNOWN\"")
        TslStatusEndpoint.main(arrayOf(tslPort.toString()))
        assertThat(health()).contains("\"moaSpssTsl\":{\"status\":\"UP\"", "trustProfiles.test.status")
    }
}
