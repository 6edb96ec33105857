/*
 * Reads the debug flag and git description from properties, with the fallbacks false and "version
 * not found", and publishes them together with the build properties as a DebugInfo bean. An
 * interceptor registered without path patterns then adds that object to every rendered model under
 * "debugInfo", so views can use it.
 */
package at.asit.pruefdienst.frontend.config

import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Value
import org.springframework.boot.info.BuildProperties
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.web.servlet.HandlerInterceptor
import org.springframework.web.servlet.ModelAndView
import org.springframework.web.servlet.config.annotation.InterceptorRegistry
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer

@Configuration
class DebugInfoWebMvcConfig
(
    @Value("\${pruefdienst.show-debug-info-in-frontend:false}")
    private val showInFrontend: Boolean,
    @Value("\${git.commit.id.describe:version not found}")
    private val gitVersion: String,
    @Autowired
    private val buildInfo: BuildProperties
) : WebMvcConfigurer {

    @Bean
    fun debugInfo() = DebugInfo(showInFrontend, gitVersion, buildInfo)

    /**
     * This is to ensure the debug info is present in the model.
     */
    override fun addInterceptors(registry: InterceptorRegistry) {
        registry.addInterceptor(object : HandlerInterceptor {
            override fun postHandle(
                req: HttpServletRequest,
                resp: HttpServletResponse,
                h: Any,
                mav: ModelAndView?
            ) {
                // mav is null when the handler produced no view, and then nothing is added.
                mav?.modelMap?.addAttribute("debugInfo", debugInfo())
            }
        })
    }
}
