/*
 * Builds the pruefdienst module's verification, format-detection and protocol-generation services
 * as Spring beans. All of them share the JConfigMapper, the I18n instance and the
 * DocTypeStringGenerator obtained through this class's own bean methods. Format detection and
 * translation reach consumers as plain function beans rather than as service objects.
 */
package at.asit.pruefdienst.frontend.config

import at.asit.pruefdienst.config.JConfigMapper
import at.asit.pruefdienst.config.initPruefdienstProviders
import at.asit.pruefdienst.config.jConfigInit
import at.asit.pruefdienst.data.DocTypeStringGenerator
import at.asit.pruefdienst.formatdetection.FormatDetectorResult
import at.asit.pruefdienst.formatdetection.service.initFormatDetectionService
import at.asit.pruefdienst.i18n.I18n
import at.asit.pruefdienst.protocolgeneration.ProtocolGeneration
import at.asit.pruefdienst.verification.service.VerificationService
import at.asit.pruefdienst.verification.service.initVerificationService
import jakarta.annotation.PostConstruct
import org.apache.commons.text.StringSubstitutor
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import java.util.Locale

/**
 * Class defining beans from the [at.asit.pruefdienst] module necessary for dependency clearance of
 * the [at.asit.pruefdienst.verification] and [at.asit.pruefdienst.protocolgeneration] components.
 *
 * These beans are configured in such a way that these dependencies can be solved by Spring.
 */
@Configuration
class PruefdienstModuleBeansConfig {
    /**
     * Runs once Spring has created this configuration object, so provider setup happens while the
     * context loads.
     */
    @PostConstruct
    fun init() = initPruefdienstProviders()

    @Bean
    fun jconfig(): JConfigMapper = jConfigInit()

    @Bean
    fun i18n(): I18n = I18n.instance

    @Bean
    fun docTypeStringGenerator(): DocTypeStringGenerator = DocTypeStringGenerator(this.i18n())

    @Bean
    fun verificationService(): VerificationService = initVerificationService(this.i18n(), this.jconfig(), this.docTypeStringGenerator())

    @Bean
    fun detectFormat(): (ByteArray) -> FormatDetectorResult {
        val formatDetectionService = initFormatDetectionService(this.jconfig(), this.docTypeStringGenerator())
        // Only the bound method is exported; the service built above stays captured by the
        // reference and is not a bean itself.
        return formatDetectionService::detectFormat
    }

    @Bean
    fun protocolGenerationService(@Autowired translate: (String, Locale) -> String): ProtocolGeneration {
        // Replaces each #{key} with the translation of key for the given locale. For example,
        // "Status: #{label.ok}" becomes "Status: " plus the label.ok message, while "##{label.ok}"
        // stays as the literal "#{label.ok}".
        val interpolateI18nKeys: (text: String, locale: Locale) -> String = { text: String, locale: Locale ->
            val variableResolver: (key: String) -> String? = { key: String -> translate(key, locale) }
            StringSubstitutor(variableResolver, "#{", "}", '#').replace(text)
        }
        return ProtocolGeneration(jconfig(), interpolateI18nKeys)
    }
}
