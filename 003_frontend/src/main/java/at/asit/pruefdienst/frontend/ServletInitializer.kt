/*
 * Lets the application start as a deployed archive in an external servlet container, naming
 * SignatureVerificationApplication as the Spring Boot source; onStartup only delegates to the
 * superclass.
 */
package at.asit.pruefdienst.frontend

import jakarta.servlet.ServletContext
import org.springframework.boot.builder.SpringApplicationBuilder
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer

class ServletInitializer : SpringBootServletInitializer() {
    override fun onStartup(servletContext: ServletContext) {
        super.onStartup(servletContext)
    }

    override fun configure(application: SpringApplicationBuilder): SpringApplicationBuilder {
        return application.sources(SignatureVerificationApplication::class.java)
    }
}
