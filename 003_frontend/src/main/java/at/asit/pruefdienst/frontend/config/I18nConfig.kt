package at.asit.pruefdienst.frontend.config

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.context.support.ReloadableResourceBundleMessageSource
import org.springframework.web.servlet.i18n.SessionLocaleResolver
import java.util.Locale

/**
 * Class defining beans from the i18n module necessary for internationalization.
 *
 * These beans are configured in such a way that these dependencies can be solved by Spring.
 */
@Configuration
class I18nConfig {
    companion object {
        /**
         * German is the fallback when no supported locale is chosen.
         */
        fun defaultLocale(): Locale = Locale.GERMAN

        fun supportedLocales(): List<Locale> = listOf(
            Locale.GERMAN,
            Locale.ENGLISH
        )
    }

    @Bean
    fun messageSource(): ReloadableResourceBundleMessageSource =
        ReloadableResourceBundleMessageSource().apply {
            // The first source found will be used, so it is possible to override the default translations
            // by placing files into the conf directory prefixed with file: instead of classpath:
            setBasenames(
                "file:./conf/signature-verification/frontend-app/i18n/labels",
                "classpath:i18n/labels",
                "classpath:languages/applicationResources"
            )
            // Label files are read as UTF-8 so non-ASCII characters such as umlauts can be written
            // directly.
            setDefaultEncoding("UTF-8")
        }

    @Bean
    fun translateToEnglish(): (String) -> String = { msg: String ->
        messageSource().getMessage(msg, null, Locale.ENGLISH)
    }

    @Bean
    fun translate(): (String, Locale) -> String = { msg: String, locale: Locale ->
        messageSource().getMessage(msg, null, locale)
    }

    /**
     * Spring's DispatcherServlet uses this bean because it is named localeResolver, and the chosen
     * locale is kept per HTTP session.
     */
    @Bean
    fun localeResolver(): SessionLocaleResolver = SessionLocaleResolver().apply { setDefaultLocale(defaultLocale()) }
}
