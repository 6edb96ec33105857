/*
 * Serves the upload page and handles its multipart submission. A valid form becomes verification
 * input for the injected idAndVerify function. On success, the record, file name and MIME type go
 * into a newly created HTTP session, the document bytes go to storeDocument keyed by the session
 * id, and the browser is redirected to /result. On failure, the error's i18n key is added to the
 * binding result and the form view is shown again.
 */
package at.asit.pruefdienst.frontend.gui

import at.asit.pruefdienst.frontend.VerificationInput
import at.asit.pruefdienst.frontend.session.SessionItem
import at.asit.pruefdienst.frontend.session.store
import at.asit.pruefdienst.verification.VError
import at.asit.pruefdienst.verification.VerificationRecord
import dev.forkhandles.result4k.Result
import dev.forkhandles.result4k.get
import dev.forkhandles.result4k.map
import dev.forkhandles.result4k.mapFailure
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpSession
import jakarta.validation.Valid
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Controller
import org.springframework.ui.Model
import org.springframework.validation.BindingResult
import org.springframework.validation.ObjectError
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.ModelAttribute
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestMapping

@Controller
@RequestMapping(FileUploadController.URL_PATH)
class FileUploadController(
    @Autowired private val idAndVerify: (VerificationInput) -> Result<VerificationRecord, VError>,
    @Autowired private val storeDocument: (sessionID: String, document: ByteArray) -> Unit
) {

    companion object {
        private val log = LoggerFactory.getLogger(FileUploadController::class.java)

        const val URL_PATH = "/file-upload"
    }

    @GetMapping
    fun showUploadForm(
        model: Model,
        @ModelAttribute("i18nErrorMsg") flashAttribute: String?
    ): String {
        model.addAttribute("uploadform", UploadForm())
        // The key arrives as a flash attribute, for example from the error controller's redirect,
        // and is null when the page is opened directly.
        model.addAttribute("i18nErrorMsg", flashAttribute)
        log.trace("Get i18nErrorMsg: {}", flashAttribute)
        return "uploadform"
    }

    /**
     * Exposes the existing session, or null, to this controller's views without creating a session
     * just by rendering.
     */
    @ModelAttribute("session")
    fun contextPath(request: HttpServletRequest): HttpSession? {
        return request.getSession(false)
    }

    @PostMapping(consumes = ["multipart/form-data"])
    fun verifyUploadedDocument(
        @Valid @ModelAttribute("uploadform") form: UploadForm,
        bindingResult: BindingResult,
        request: HttpServletRequest
    )
            : String {

        // Constraint failures on the form re-render the same view, which shows the binding errors.
        if (bindingResult.hasErrors()) return "uploadform"

        val input = form.toVerificationInputData()

        // A session is created only on success, and both branches end in a view name, so get()
        // returns either the redirect or the form view.
        return idAndVerify(input)
            .map { vrecord -> storeDataToSession(request.getSession(true), input, vrecord) }
            .map { "redirect:/result" }
            // TODO: Unrecoverable exception instead of misusing BindingResult (e.g. ResponseStatusException)
            // TODO: Distinguish different errors and show different messages
            .mapFailure { error -> showErrorInForm(bindingResult, error.i18nKey) }
            .get()
    }

    private fun showErrorInForm(
        bindingResult: BindingResult,
        i18nKey: String
    ): String {
        // Adds a global error not bound to a field, whose code is the i18n key, so the view can
        // resolve the localized message.
        bindingResult.addError(ObjectError("globalError", arrayOf(i18nKey), null, null))
        return "uploadform"
    }

    private fun storeDataToSession(
        session: HttpSession,
        input: VerificationInput,
        vrecord: VerificationRecord
    ) {
        session.store(SessionItem.VRECORD, vrecord)
        session.store(SessionItem.DOCUMENT_FILENAME, input.nonBlankDocumentFileName)
        // The MIME type is stored as null when the record has no file type.
        session.store(SessionItem.DOCUMENT_MIMETYPE, vrecord.fileType?.mimeType)

        // The document bytes are kept outside the session, under its id, so this call needs the
        // session to exist first.
        storeDocument(session.id, input.documentWithSignatureBytes)
    }
}
