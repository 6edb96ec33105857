/*
 * Verifies CMS, S/MIME, CMS-in-XML-response and ASiC samples through the wired program and checks
 * each signature result. It shows one result per signer, the separate signature and certificate
 * checks for changed content, untrusted and expired signers, the signed data and file lists read
 * out of ASiC-S and ASiC-E containers, removal of temporary files after a failed container check,
 * and the refusal of detached CMS. verify takes the bytes and a format id, and optionally a file
 * name or detached documents.
 */
package at.asit.pruefdienst.verification

import at.asit.pruefdienst.exception.VerificationException
import at.asit.pruefdienst.testsupport.TestSigner
import at.asit.pruefdienst.verification.exception.DocumentNotSignedException
import java.io.File
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.zip.ZipInputStream
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

@OptIn(ExperimentalUnsignedTypes::class)
class CmsAndAsicVerificationTest : ProgramWiring() {
    /**
     * A signature counts as valid here only when both the signature check and the certificate
     * check pass.
     */
    private fun SignatureVerificationResult.isValid() = isSignatureValid && isCertificateValid

    private val content = "original content".toByteArray()

    @Test
    fun `a CMS signature gives one valid result per signer`() {
        val one = verify(TestSigner.signCms(content), "cms")
        assertThat(one.signatureVerificationResults.single().isValid()).isTrue()
        // The German XML form must name the CAdES signature type and hold no untranslated #{
        // placeholder.
        assertThat(one.toXMLString(Locale.GERMAN)).contains("CAdES-Signatur").doesNotContain("#{")
        // The hex form is the serial's two's-complement bytes, each as two lowercase hex digits,
        // joined by colons.
        assertThat(one.signatureVerificationResults.single().serialDecAndHex!!.second)
            .isEqualTo(TestSigner.certificate.serialNumber.toByteArray().joinToString(":") { "%02x".format(it) })

        val second = TestSigner.newSigner("CN=Second Signer,C=AT")
        // Two signers over the same content give two results in signer order, both of CMS type.
        val results = verify(TestSigner.signCms(content, listOf(TestSigner.signer, second)), "cms")
            .signatureVerificationResults
        assertThat(results).hasSize(2).allSatisfy {
            assertThat(it.isValid()).isTrue()
            assertThat(it.typeOfVerification).isEqualTo(VerificationType.CMS)
        }
        assertThat(results.map { it.subjectPrettyName }).containsExactly("Test Signer", "Second Signer")
    }

    @Test
    fun `changed content fails the signature check and an untrusted signer the certificate check`() {
        // ISO-8859-1 maps each byte to one char and back, so the bytes survive the round trip;
        // original and modified both have eight letters, so the structure stays readable while the
        // content no longer matches its digest.
        val changed = String(TestSigner.signCms(content), Charsets.ISO_8859_1)
            .replace("original", "modified").toByteArray(Charsets.ISO_8859_1)
        val changedResult = verify(changed, "cms").signatureVerificationResults.single()
        assertThat(changedResult.isSignatureValid).isFalse()
        assertThat(changedResult.isCertificateValid).isTrue()

        // A signer issued by the untrusted CA keeps a valid signature but fails the certificate
        // check.
        val outsider = TestSigner.newSigner("CN=Outsider,C=AT", TestSigner.untrustedCa)
        val untrusted = verify(TestSigner.signCms(content, listOf(outsider)), "cms").signatureVerificationResults.single()
        assertThat(untrusted.isSignatureValid).isTrue()
        assertThat(untrusted.isCertificateValid).isFalse()

        // A certificate that ran out an hour ago (3,600,000 ms) gives certificate check code 2
        // while the signature itself stays valid.
        val expired = TestSigner.newSigner("CN=Expired,C=AT", notAfter = Date(System.currentTimeMillis() - 3_600_000))
        val late = verify(TestSigner.signCms(content, listOf(expired)), "cms").signatureVerificationResults.single()
        assertThat(late.isSignatureValid).isTrue()
        assertThat(late.certificateCheckCode).isEqualTo(2)
    }

    @Test
    fun `an S-MIME message and a CreateCMSSignatureResponse are verified`() {
        assertThat(verify(TestSigner.signSmime("Hallo"), "mime").signatureVerificationResults.single().isValid()).isTrue()
        // With two signers, the one from the untrusted CA gives the only invalid result.
        val two = verify(TestSigner.signSmime("Hallo", listOf(TestSigner.signer, TestSigner.untrustedCa)), "mime")
        assertThat(two.signatureVerificationResults.associate { it.subjectPrettyName to it.isValid() })
            .isEqualTo(mapOf("Test Signer" to true, "Untrusted CA" to false))

        // The CMS signature travels base64-encoded inside the response element and comes out
        // verified as CMS.
        val response = """<sl:CreateCMSSignatureResponse
            xmlns:sl="http://www.buergerkarte.at/namespaces/securitylayer/20020225#">
            <sl:CMSSignature>${Base64.getEncoder().encodeToString(TestSigner.signCms(content))}</sl:CMSSignature>
            </sl:CreateCMSSignatureResponse>""".toByteArray()
        val result = verify(response, "createcmssignatureresponse").signatureVerificationResults.single()
        assertThat(result.isValid()).isTrue()
        assertThat(result.typeOfVerification).isEqualTo(VerificationType.CMS)
    }

    @Test
    fun `ASiC-S with CAdES and ASiC-E with XAdES are verified over their files, a plain zip is not signed`() {
        fun zipNames(data: ByteArray) = ZipInputStream(data.inputStream()).use { zip ->
            generateSequence { zip.nextEntry?.name }.toList()
        }
        // ASiC-S: the detached CAdES signature covers document.txt, and the signed data returned
        // is a zip holding only that file.
        val asics = TestSigner.zip(
            "mimetype" to "application/vnd.etsi.asic-s+zip".toByteArray(), "document.txt" to content,
            "META-INF/signature.p7s" to TestSigner.signCms(content, encapsulate = false)
        )
        val cades = verify(asics, "asic", "container.zip").signatureVerificationResults.single()
        assertThat(cades.isValid()).isTrue()
        assertThat(cades.typeOfVerification).isEqualTo(VerificationType.CMS)
        assertThat(cades.signedData!!.mimeType).isEqualTo("application/zip")
        assertThat(zipNames(cades.signedData!!.data)).containsExactly("document.txt")

        val files = mapOf("document.txt" to content, "picture.bin" to byteArrayOf(1, 2, 3))
        // ASiC-E: one XAdES signature over two files, both listed as signed files and both inside
        // the returned zip, in either order.
        val asice = TestSigner.zip(
            "mimetype" to "application/vnd.etsi.asic-e+zip".toByteArray(), *files.toList().toTypedArray(),
            "META-INF/signatures.xml" to TestSigner.signXades(files)
        )
        val xades = verify(asice, "asic", "container.zip").signatureVerificationResults.single()
        assertThat(xades.isValid()).isTrue()
        assertThat(xades.typeOfVerification).isEqualTo(VerificationType.XML)
        assertThat(xades.signatureType).isEqualTo("XAdES")
        assertThat(xades.signatureDate).isNotNull()
        assertThat(xades.signedFiles).containsExactly("document.txt", "picture.bin")
        assertThat(zipNames(xades.signedData!!.data)).containsExactlyInAnyOrder("document.txt", "picture.bin")

        // the container's temporary copy is gone after a failed verification too
        fun tempFiles() = File(System.getProperty("java.io.tmpdir")).list()!!.filter { it.endsWith(".tmp") }
        val before = tempFiles()
        // A zip without mimetype or signature entry is refused as not signed, and the .tmp files
        // in the temp directory afterwards must be a subset of those before.
        assertThrows<DocumentNotSignedException> { verify(TestSigner.zip("a.txt" to content), "asic") }
        assertThat(tempFiles()).isSubsetOf(before)
    }

    @Test
    fun `a detached request for CMS is refused by the client`() {
        val e = assertThrows<VerificationException> {
            // Passing detached documents for the cms format fails with exactly this message.
            verify(TestSigner.signCms(content), "cms", detached = listOf(content))
        }
        assertThat(e.message).isEqualTo("Detached signatures of this type are not supported yet")
    }
}
