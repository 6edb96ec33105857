/*
 * Turns exceptions thrown by controllers into responses. Upload-size errors and every other
 * exception are logged with a message key, then answered by a redirect to the upload page that
 * carries the key. Missing resources are instead answered with their HTTP status. Spring picks the
 * most specific matching @ExceptionHandler, so the catch-all for Exception runs only when no
 * narrower handler fits. All logging goes through one ExceptionLogger, built at construction from
 * the injected factory function.
 */
package at.asit.pruefdienst.frontend.gui

import jakarta.servlet.http.HttpServletResponse
import org.apache.tomcat.util.http.fileupload.impl.SizeLimitExceededException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.web.bind.annotation.ControllerAdvice
import org.springframework.web.bind.annotation.ExceptionHandler
import org.springframework.web.multipart.MaxUploadSizeExceededException
import org.springframework.web.servlet.mvc.support.RedirectAttributes
import org.springframework.web.servlet.resource.NoResourceFoundException
import org.springframework.web.servlet.view.RedirectView

@ControllerAdvice
class ControllerExceptionHandler(
    @Autowired private val createExceptionLogger: (Logger) -> ExceptionLogger
) {
    companion object {
        /**
         * Log entries from this handler appear under FileUploadController's logger name, not this
         * class's.
         */
        private val log: Logger = LoggerFactory.getLogger(FileUploadController::class.java)
    }

    /**
     * The companion logger already exists when this runs, so the ExceptionLogger is created once
     * per handler instance.
     */
    private val exLog = createExceptionLogger(log)

    /**
     * Spring's multipart wrapper and Tomcat's own upload-limit exception both lead to the same
     * message key and the same redirect.
     */
    @ExceptionHandler(
        MaxUploadSizeExceededException::class, SizeLimitExceededException::class
    )
    fun handleMaxUploadSizeExceededException(
        ex: Exception, attributes: RedirectAttributes
    ): RedirectView {
        val i18nErrorMsg = "uploadform.max-upload-size-error"
        return logAndRedirect(ex, attributes, i18nErrorMsg);
    }

    /**
     * A missing page is answered with its status, so that the error controller shows its message.
     */
    @ExceptionHandler(NoResourceFoundException::class)
    fun handleNoResourceFoundException(ex: NoResourceFoundException, response: HttpServletResponse) =
        response.sendError(ex.statusCode.value())

    @ExceptionHandler(Exception::class)
    fun handleException(ex: Exception, attributes: RedirectAttributes): RedirectView {
        val i18nErrorMsg = "messages.exception-error"
        return logAndRedirect(ex, attributes, i18nErrorMsg);
    }

    private fun logAndRedirect(
        ex: Exception, attributes: RedirectAttributes, i18nErrorMsg: String
    ): RedirectView {
        exLog.logException(ex, i18nErrorMsg)
        // addAttribute, unlike a flash attribute, puts the key into the redirect URL's query
        // string.
        attributes.addAttribute("i18nErrorMsg", i18nErrorMsg)
        // With contextRelative set to true, the path is resolved against the application's context
        // path, giving for example /app/file-upload?i18nErrorMsg=messages.exception-error.
        return RedirectView("/file-upload", true)
    }
}
