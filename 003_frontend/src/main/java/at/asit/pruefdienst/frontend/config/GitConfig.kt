/*
 * Registers a placeholder configurer that adds git.properties from the classpath as a source for
 * placeholders such as the git version.
 */
package at.asit.pruefdienst.frontend.config

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer
import org.springframework.core.io.ClassPathResource

@Configuration
class GitConfig {
    @Bean
    fun placeholderConfigurer(): PropertySourcesPlaceholderConfigurer {
        val placeholderConfigurer = PropertySourcesPlaceholderConfigurer()
        placeholderConfigurer.setLocation(ClassPathResource("git.properties"))
        // A missing file or an unresolvable placeholder is ignored instead of failing startup.
        placeholderConfigurer.setIgnoreResourceNotFound(true)
        placeholderConfigurer.setIgnoreUnresolvablePlaceholders(true)
        return placeholderConfigurer
    }
}
