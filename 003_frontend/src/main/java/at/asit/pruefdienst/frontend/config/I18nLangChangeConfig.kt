/*
 * Registers Spring's LocaleChangeInterceptor for all MVC requests, so a request parameter (by
 * default named locale) can switch the locale that the SessionLocaleResolver from I18nConfig keeps
 * in the session.
 */
package at.asit.pruefdienst.frontend.config

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.web.servlet.config.annotation.InterceptorRegistry
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer
import org.springframework.web.servlet.i18n.LocaleChangeInterceptor

@Configuration
class I18nLangChangeConfig : WebMvcConfigurer {
    @Bean
    fun localeChangeInterceptor() = LocaleChangeInterceptor()

    override fun addInterceptors(registry: InterceptorRegistry) {
        registry.addInterceptor(localeChangeInterceptor())
    }
}
