/*
 * Serves downloads built from data held in the HTTP session: the stored uploaded document, a
 * generated PDF report, and the signed data packages and signer certificates of the session's
 * verification record. Each endpoint either finds its item and hands its bytes, file name and
 * media type to setupResponse, or falls back to one shared 400 response. That fallback is usually
 * logged with the requested indices, with -1 wherever an index does not apply. setupResponse sends
 * the bytes as an attachment with no-cache headers, and uses application/octet-stream when no
 * media type is known.
 */
package at.asit.pruefdienst.frontend.gui

import at.asit.pruefdienst.data.MEDIA_TYPE_X509_CERT
import at.asit.pruefdienst.frontend.session.SessionItem
import at.asit.pruefdienst.frontend.session.getVRecordFromSession
import at.asit.pruefdienst.frontend.session.retrieve
import at.asit.pruefdienst.verification.VerificationRecord
import jakarta.servlet.http.HttpServletRequest
import org.slf4j.LoggerFactory
import org.springframework.web.servlet.support.RequestContextUtils
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.core.io.ByteArrayResource
import org.springframework.core.io.Resource
import org.springframework.http.HttpHeaders
import org.springframework.http.InvalidMediaTypeException
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.stereotype.Controller
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import java.net.URLEncoder
import java.util.Locale

@Controller
@RequestMapping("/download")
class DownloadController(
    @Autowired private val retrieveDocument: (tempId: String) -> ByteArray?,
    @Autowired private val generateProtocol: (VerificationRecord, Locale) -> ByteArray
) {
    companion object {
        private val log = LoggerFactory.getLogger(DownloadController::class.java)
    }

    /**
     * A single empty 400 response, built once and returned by every failure path.
     */
    private val badRequest: ResponseEntity<Resource> = ResponseEntity.badRequest().build<Resource>()

    @GetMapping("/document")
    fun downloadDocument(request: HttpServletRequest): ResponseEntity<Resource> {
        // getSession(false) never creates a session, and documents are keyed by session id, so
        // without a session there is nothing to look up.
        request.getSession(false)?.also { session ->
            this.retrieveDocument(session.id)?.also { data ->
                val documentName =
                    session.retrieve(SessionItem.DOCUMENT_FILENAME) as? String ?: "document"
                // If the session holds no value, or a value that is not a MediaType, this gives
                // null, and the response later falls back to octet-stream.
                val mimeType = session.retrieve(SessionItem.DOCUMENT_MIMETYPE) as? MediaType
                return this.setupResponse(documentName, data, mimeType)
            }
            // A session exists but has no stored document; this path returns 400 without writing a
            // log entry.
            return this.badRequest
        }
        return this.buildBadRequest(-1, -1)
    }

    @GetMapping("/signed_report")
    fun downloadSignedReport(request: HttpServletRequest): ResponseEntity<Resource> {
        getVRecordFromSession(request)?.also { vrecord ->
            val locale = RequestContextUtils.getLocale(request)
            return this.setupResponse(
                "report.pdf", this.generateProtocol(vrecord, locale), MediaType.APPLICATION_PDF
            )
        }
        return this.buildBadRequest(-1, -1)
    }

    @GetMapping("/signed_data")
    fun downloadSignedData(
        request: HttpServletRequest,
        @RequestParam("signature_index") signatureIndex: Int,
        @RequestParam("data_index") dataIndex: Int
    ): ResponseEntity<Resource> {
        // getOrNull turns a negative or out-of-range index into null, so a bad signature_index or
        // data_index gives 400 instead of an exception.
        return getVRecordFromSession(request)?.signatureVerificationResults?.getOrNull(
            signatureIndex
        )
            ?.signedDataArray?.getOrNull(dataIndex)?.let { dataPackage ->
                val mediaType = dataPackage.mimeType.toMediaType()
                // The extension is the subtype suffix if there is one, otherwise the subtype:
                // "image/svg+xml" gives ".xml" and "application/pdf" gives ".pdf". An unparseable
                // type leaves the name ending in a bare dot, such as "signed_data_0_1.".
                val fileName = "signed_data_${signatureIndex}_${dataIndex}." +
                    (mediaType?.subtypeSuffix ?: mediaType?.subtype ?: "")
                return this.setupResponse(fileName, dataPackage.data, mediaType)
            } ?: return this.buildBadRequest(signatureIndex, dataIndex)
    }

    /**
     * An invalid type string is logged and treated as unknown, never thrown to the caller.
     */
    private fun String.toMediaType(): MediaType? {
        return try {
            MediaType.valueOf(this)
        } catch (e: InvalidMediaTypeException) {
            log.logException(e)
            null
        }
    }

    @GetMapping("/certificate")
    fun downloadCertificate(
        request: HttpServletRequest, @RequestParam("signature_index") signatureIndex: Int
    ): ResponseEntity<Resource> {
        return getVRecordFromSession(request)?.signatureVerificationResults?.getOrNull(
            signatureIndex
        )?.certificate?.let { cert ->
            val fileName = "certificate_$signatureIndex.crt"
            return this.setupResponse(fileName, cert.toByteArray(), MEDIA_TYPE_X509_CERT)
        } ?: return this.buildBadRequest(signatureIndex, -1)
    }

    private fun buildBadRequest(
        signatureIndex: Int, dataIndex: Int
    ): ResponseEntity<Resource> {
        DownloadController.log.info(
            "No http-session for signatureIndex:{} and dataIndex:{}", signatureIndex, dataIndex
        )
        return this.badRequest
    }

    private fun setupResponse(
        fileName: String, content: ByteArray, mimeType: MediaType? = null
    ): ResponseEntity<Resource> { // Set Content disposition to trigger download
        DownloadController.log.trace(
            "Get file with name: {} and mimetype: {}", fileName, mimeType ?: "Not_Set"
        )
        // The content length is taken straight from the byte array size.
        return ResponseEntity.ok().headers(this.setupHeader(fileName))
            .contentLength(content.size.toLong())
            .contentType(mimeType ?: MediaType.APPLICATION_OCTET_STREAM)
            .body(ByteArrayResource(content))
    }

    private fun setupHeader(fileName: String): HttpHeaders {
        val headers = HttpHeaders()
        // URLEncoder uses form encoding, so a space becomes '+': "my file.pdf" is sent as
        // "my+file.pdf".
        headers.add(
            HttpHeaders.CONTENT_DISPOSITION,
            "attachment; filename=\"" + URLEncoder.encode(fileName, "utf-8") + '\"'
        )
        headers.add(
            HttpHeaders.CACHE_CONTROL, "no-cache, no-store, must-revalidate"
        ) // HTTP 1.1
        headers.add(HttpHeaders.PRAGMA, "no-cache")       // HTTP 1.0
        headers.add(HttpHeaders.EXPIRES, "0")             // Proxies
        headers.add("X-Content-Type-Options", "nosniff")  // Directive to the browser that the content type set is right
        return headers
    }
}
