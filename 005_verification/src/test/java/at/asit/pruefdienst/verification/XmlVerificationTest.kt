/*
 * Checks XML-based verification through the helper from ProgramWiring, with signatures made by
 * TestSigner. The cases cover enveloped signatures, single and nested, and tampered content or an
 * untrusted issuing CA. They also cover signing times taken from the signed document, detached
 * signatures with their files, a bare certificate, the official-signature annotation with the
 * translated protocol, and a format with no verify client. Two tests build their own verification
 * service from an edited configuration.
 */
package at.asit.pruefdienst.verification

import at.asit.pruefdienst.config.jConfigInit
import at.asit.pruefdienst.exception.VerificationException
import at.asit.pruefdienst.i18n.I18n
import at.asit.pruefdienst.testsupport.TestConfig
import at.asit.pruefdienst.testsupport.TestSigner
import at.asit.pruefdienst.verification.exception.VerifierNotConfiguredException
import at.asit.pruefdienst.verification.service.initVerificationService
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

@OptIn(ExperimentalUnsignedTypes::class)
class XmlVerificationTest : ProgramWiring() {
    private val document = "<doc xmlns=\"urn:test\"><a>1</a></doc>"

    @Test
    fun `each enveloped signature gives one valid result with its signer`() {
        val once = TestSigner.signXmlEnveloped(document)
        // The second signature is made over the already signed document by a different signer
        // issued by the same CA.
        val twice = TestSigner.signXmlEnveloped(String(once), TestSigner.newSigner("CN=Second Signer,C=AT"))

        assertThat(verify(once).signatureVerificationResults).hasSize(1)
        val results = verify(twice).signatureVerificationResults
        assertThat(results).hasSize(2)
        assertThat(results).allSatisfy {
            assertThat(it.isCertificateValid).isTrue()
            assertThat(it.issuerName.toString()).isEqualTo("CN=Test CA,O=Pruefdienst Test,C=AT")
        }
        // No result order is assumed, only the set of signer names.
        assertThat(results.map { it.subjectPrettyName }).containsExactlyInAnyOrder("Test Signer", "Second Signer")
        // the second signature covers the first, so only the outer one still matches the document
        assertThat(results.count { it.isSignatureValid }).isEqualTo(1)
    }

    @Test
    fun `a changed document fails the signature check and an unknown CA the certificate check`() {
        // The changed text breaks the reference digest, while the certificate chain is unaffected.
        val changed = String(TestSigner.signXmlEnveloped(document)).replace("<a>1</a>", "<a>2</a>").toByteArray()
        val changedResult = verify(changed).signatureVerificationResults.single()
        assertThat(changedResult.isSignatureValid).isFalse()
        assertThat(changedResult.isCertificateValid).isTrue()

        // A signer issued by the untrusted CA gives a mathematically valid signature whose
        // certificate does not validate.
        val untrusted = TestSigner.newSigner("CN=Outsider,C=AT", TestSigner.untrustedCa)
        val untrustedResult = verify(TestSigner.signXmlEnveloped(document, untrusted)).signatureVerificationResults.single()
        assertThat(untrustedResult.isSignatureValid).isTrue()
        assertThat(untrustedResult.isCertificateValid).isFalse()
    }

    @Test
    fun `ehsp token, mandate and identity link take their own signing time`() {
        // The time is truncated to whole seconds because the documents carry no fractions, so
        // equality can hold. For example, 1_700_000_123_456 becomes 1_700_000_123_000, then
        // 1_699_996_523_000 after subtracting one hour.
        val issued = Date(System.currentTimeMillis() / 1000 * 1000 - 3_600_000)
        // Formatting in UTC matches the literal "Z" appended in the templates.
        fun fmt(pattern: String) = SimpleDateFormat(pattern).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(issued)
        val ehsp = """<e:eHSP-Token xmlns:e="http://www.ehvd.at/namespace/ehsp-token/20060316#"><e:Issued>
            <e:Date>${fmt("yyyy-MM-dd")}Z</e:Date><e:Time>${fmt("HH:mm:ss")}Z</e:Time></e:Issued></e:eHSP-Token>"""
        val mandate = """<md:Mandate xmlns:md="http://reference.e-government.gv.at/namespace/mandates/20040701#"
            MandateID="m-1"><md:Issued><md:Date>${fmt("yyyy-MM-dd")}Z</md:Date><md:Time>${fmt("HH:mm:ss")}Z</md:Time>
            </md:Issued></md:Mandate>"""
        val identityLink = """<saml:Assertion xmlns:saml="urn:oasis:names:tc:SAML:1.0:assertion"
            IssueInstant="${fmt("yyyy-MM-dd'T'HH:mm:ss")}Z"><saml:Conditions/></saml:Assertion>"""
        // Each document must be detected with its own format id. Its signatureDate must equal
        // issued, an hour before the actual signing, so the date has to come from the document.
        for ((xml, id) in listOf(ehsp to "ehsptoken", mandate to "mandate", identityLink to "personenbindung")) {
            val bytes = TestSigner.signXmlEnveloped(xml)
            assertThat(detection.detectFormat(bytes).id).isEqualTo(id)
            val result = verify(bytes).signatureVerificationResults.single()
            assertThat(result.signatureDate).describedAs(id).isEqualTo(issued)
            assertThat(result.isSignatureValid && result.isCertificateValid).describedAs(id).isTrue()
        }
    }

    @Test
    fun `a detached signature verifies over its files, and is refused when detached signatures are off`(
        @TempDir dir: File
    ) {
        // mapOf keeps insertion order, so the detached list below has the same order as the files
        // that were signed.
        val files = mapOf("document.txt" to "text".toByteArray(), "picture.bin" to byteArrayOf(1, 2, 3))
        val signature = TestSigner.signXmlDetached(files)
        val result = verify(signature, detached = files.values.toList()).signatureVerificationResults.single()
        assertThat(result.isSignatureValid && result.isCertificateValid).isTrue()
        // Replacing the first file's bytes makes its digest fail, while the second file still
        // matches.
        assertThat(verify(signature, detached = listOf("other".toByteArray(), byteArrayOf(1, 2, 3)))
            .signatureVerificationResults.single().isSignatureValid).isFalse()
        // a signature that cannot be read is an error, not a document without that signature
        val unreadable = "<doc><ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"/></doc>".toByteArray()
        assertThrows<VerificationException> { verify(unreadable, detached = files.values.toList()) }

        // The pair replaces the enabled setting with false in a copy of the default configuration
        // written to the temporary directory.
        val config = TestConfig.defaultConfigWith(dir,
            "\"detached.signature.enabled\" value=\"true\"" to "\"detached.signature.enabled\" value=\"false\"")
        val off = initVerificationService(I18n.instance, jConfigInit(config), docTypes)
        // With detached signatures switched off, the same inputs that verified above now throw.
        assertThrows<VerificationException> { off.verify(signature, detection.detectFormat(signature), null, files.values.toList()) }
    }

    @Test
    fun `a certificate is validated against the trust profile`() {
        // The DER-encoded certificate alone is detected and checked as an X509 verification, with
        // no signature involved.
        val trusted = verify(TestSigner.certificate.encoded).signatureVerificationResults.single()
        assertThat(trusted.typeOfVerification).isEqualTo(VerificationType.X509)
        assertThat(trusted.isCertificateValid).isTrue()
        // an issuer name with markup characters goes into the request as text
        val issuer = TestSigner.newSigner("CN=Smith & Sons,C=AT", TestSigner.untrustedCa)
        // The outsider chains to an issuer that is itself under the untrusted CA, so its
        // certificate must not validate.
        val outsider = TestSigner.newSigner("CN=Outsider,C=AT", issuer).certificate
        assertThat(verify(outsider.encoded).signatureVerificationResults.single().isCertificateValid).isFalse()
    }

    @Test
    fun `the official signature filter annotates and the protocol is translated`() {
        // A signer flagged as a public authority is expected to get exactly one annotation, the
        // official-signature one.
        val authority = TestSigner.newSigner("CN=Amt,C=AT", publicAuthority = true)
        val record = verify(TestSigner.signXmlEnveloped(document, authority), fileName = "test.xml")
        assertThat(record.signatureVerificationResults.single().signatureAnnotations)
            .containsExactly(SignatureAnnotation.OFFICIAL_SIGNATURE_APPLICABLE)

        val german = record.toXMLString(Locale.GERMAN)
        // The German protocol must carry the result namespace, the signer name and the file name
        // passed to verify.
        assertThat(german).contains("signaturevalidationresult/20100617#", "Amt", "test.xml")
        assertThat(german).doesNotContain("#{")
        assertThat(record.toXMLString(Locale.ENGLISH)).isNotEqualTo(german)
    }

    @Test
    fun `a format without a verify client is refused`() {
        // Eight leading bytes are padded with 504 zero bytes to a 512-byte input. Detection
        // accepts it, but no verify client is configured for the detected format.
        val ole = byteArrayOf(0xD0.toByte(), 0xCF.toByte(), 0x11, 0xE0.toByte(), 0xA1.toByte(), 0xB1.toByte(), 0x1A,
            0xE1.toByte()) + ByteArray(504)
        assertThrows<VerifierNotConfiguredException> { verify(ole) }
    }
}
