/*
 * Handles the servlet container's error dispatch by redirecting to the upload page with an i18n
 * error key as a flash attribute. The upload controller's GET handler then copies that key into
 * its model for display.
 */
package at.asit.pruefdienst.frontend.gui

import jakarta.servlet.RequestDispatcher.ERROR_STATUS_CODE
import jakarta.servlet.http.HttpServletRequest
import org.slf4j.LoggerFactory
import org.springframework.boot.web.servlet.error.ErrorController
import org.springframework.http.HttpStatus
import org.springframework.stereotype.Controller
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.servlet.mvc.support.RedirectAttributes
import org.springframework.web.servlet.view.RedirectView

@Controller
class PruefdienstErrorController : ErrorController {

    companion object {
        private val log = LoggerFactory.getLogger(PruefdienstErrorController::class.java)
    }

    // Redirects to the upload form and passes the error message as flash attribute.
    @RequestMapping("/error")
    fun handleError(
        request: HttpServletRequest,
        attributes: RedirectAttributes
    ): RedirectView {
        // Reads the status code from the request attribute set on error dispatch; a missing or
        // non-Int value becomes null.
        val errorStatusCode: Int? = request.getAttribute(ERROR_STATUS_CODE) as? Int

        val i18nErrorMsg : String
        // Only 404 is treated as expected and logged at debug level. A null status or any other
        // status, such as 500, is logged as an error and mapped to the generic exception message.
        if (errorStatusCode == null || errorStatusCode != HttpStatus.NOT_FOUND.value()) {
            log.error("Answering to request with ERROR_STATUS_CODE=$errorStatusCode.")
            i18nErrorMsg = "messages.exception-error"
        } else {
            log.debug("Answering to request with ERROR_STATUS_CODE=$errorStatusCode.")
            i18nErrorMsg = "messages.404-error"
        }

        attributes.addFlashAttribute("i18nErrorMsg", i18nErrorMsg)
        // The true flag makes the URL context-relative, so the redirect also works under a
        // non-root context path.
        return RedirectView(FileUploadController.URL_PATH, true)
    }

}
