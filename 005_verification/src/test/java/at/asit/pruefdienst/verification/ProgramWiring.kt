package at.asit.pruefdienst.verification

import at.asit.pruefdienst.config.initPruefdienstProviders
import at.asit.pruefdienst.config.jConfigInit
import at.asit.pruefdienst.data.DocTypeStringGenerator
import at.asit.pruefdienst.formatdetection.service.initFormatDetectionService
import at.asit.pruefdienst.i18n.I18n
import at.asit.pruefdienst.verification.service.initVerificationService
import org.assertj.core.api.Assertions.assertThat

/** The format detection and the verification service as the program wires them. */
abstract class ProgramWiring {
    protected val jConfig = jConfigInit().also { initPruefdienstProviders() }
    protected val docTypes = DocTypeStringGenerator(I18n.instance)
    protected val detection = initFormatDetectionService(jConfig, docTypes)
    protected val service = initVerificationService(I18n.instance, jConfig, docTypes)

    /** Detects the format (checking its id where one is given) and verifies. */
    protected fun verify(bytes: ByteArray, format: String? = null, fileName: String = "test", detached: List<ByteArray>? = null) =
        detection.detectFormat(bytes).also { if (format != null) assertThat(it.id).isEqualTo(format) }
            .let { service.verify(bytes, it, fileName, detached) }
}
