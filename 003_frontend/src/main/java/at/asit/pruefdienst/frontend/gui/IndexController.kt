/*
 * Sends requests for the site root to the upload page by returning a redirect view name.
 */
package at.asit.pruefdienst.frontend.gui

import org.springframework.stereotype.Controller
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping

@Controller
@RequestMapping("/")
class IndexController {

    @GetMapping
    fun redirectToFileUpload(): String = "redirect:${FileUploadController.URL_PATH}"

}
