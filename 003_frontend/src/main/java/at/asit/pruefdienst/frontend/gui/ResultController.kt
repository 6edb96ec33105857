/*
 * Shows the verification result that the upload controller stored in the session, wrapped with the
 * request locale for the result view.
 */
package at.asit.pruefdienst.frontend.gui

import at.asit.pruefdienst.frontend.session.getVRecordFromSession
import jakarta.servlet.http.HttpServletRequest
import org.springframework.web.servlet.support.RequestContextUtils
import org.springframework.stereotype.Controller
import org.springframework.ui.Model
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.servlet.mvc.support.RedirectAttributes

@Controller
@RequestMapping("/result")
class ResultController {

    @GetMapping
    fun showResult(
        request: HttpServletRequest,
        model: Model,
        attributes: RedirectAttributes
    ): String {

        val vrecord = getVRecordFromSession(request)

        // When no record is found, for example after the session has expired, the user is sent
        // back to the upload page with a session-expired message key instead.
        return if (vrecord == null) {
            attributes.addFlashAttribute("i18nErrorMsg", "messages.session-expired-error")
            "redirect:${FileUploadController.URL_PATH}"
        } else {
            val locale = RequestContextUtils.getLocale(request)
            model.addAttribute(
                "vrecord",
                VerificationRecordExt(vrecord, locale)
            )
            "result"
        }
    }

}
