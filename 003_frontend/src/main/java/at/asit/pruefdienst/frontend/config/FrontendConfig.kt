/*
 * Wires the frontend's beans: an ExceptionLoggerFactory built on the injected translation
 * function, a verification function that binds format detection and VerificationService into
 * idAndVerify, and two configuration values that are logged at startup. Each call of the
 * verification function asks exceptionLoggerFactory() for a factory and wraps this class's SLF4J
 * logger. As a result, verification failures are logged under FrontendConfig.
 */
package at.asit.pruefdienst.frontend.config

import at.asit.pruefdienst.formatdetection.FormatDetectorResult
import at.asit.pruefdienst.frontend.VerificationInput
import at.asit.pruefdienst.frontend.idAndVerify
import at.asit.pruefdienst.frontend.gui.ExceptionLoggerFactory
import at.asit.pruefdienst.verification.VError
import at.asit.pruefdienst.verification.VerificationRecord
import at.asit.pruefdienst.verification.service.VerificationService
import dev.forkhandles.result4k.Result
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Value
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.util.unit.DataSize

@Configuration
open class FrontendConfig {
    @Autowired
    private lateinit var translateToEnglish: (String) -> String

    @Bean
    fun exceptionLoggerFactory(): ExceptionLoggerFactory {
        return ExceptionLoggerFactory(translateToEnglish);
    }

    @Bean
    fun idAndVerify(
        @Autowired detectFormat: (ByteArray) -> FormatDetectorResult,
        @Autowired verificationService: VerificationService
    ): (VerificationInput) -> Result<VerificationRecord, VError> =
        { input ->
            val logFactory = exceptionLoggerFactory()
            idAndVerify(
                input, detectFormat, verificationService, logFactory.create(log)
            )
        }

    companion object {

        private val log = LoggerFactory.getLogger(FrontendConfig::class.java)
    }

    @Bean
    fun maxFileSize(
        @Value("\${pruefdienst.max-file-size:10MB}")
        maxFileSize: DataSize
    ): DataSize {
        log.info("pruefdienst.max-file-size = $maxFileSize")
        return maxFileSize
    }

    @Bean
    fun moaSpssTslCheckUrl(
        @Value("\${pruefdienst.health.moaspss.endpoint}")
        moaSpssTslCheckUrl: String?
    ): String? {
        // Logs the endpoint so the value in effect can be checked in the startup log.
        log.info("pruefdienst.health.moaspss.endpoint = $moaSpssTslCheckUrl")
        return moaSpssTslCheckUrl
    }
}
