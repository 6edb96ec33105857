package at.asit.pruefdienst.frontend.config

import at.asit.pruefdienst.frontend.gui.ExceptionLogger
import at.asit.pruefdienst.frontend.gui.ExceptionLoggerFactory
import at.asit.pruefdienst.frontend.session.FileStore
import at.asit.pruefdienst.protocolgeneration.ProtocolGeneration
import at.asit.pruefdienst.verification.VerificationRecord
import org.slf4j.Logger
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Value
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Locale

/**
 * Class defining beans standing in for various dependencies of the [at.asit.pruefdienst.frontend.gui] components.
 *
 * These beans are configured in such a way that these dependencies can be solved by Spring.
 */
@Configuration
class GuiConfig {
    /**
     * Documents are kept under the JVM temp directory named by the java.io.tmpdir system property.
     */
    @Bean
    fun fileStoreRootPath(@Value("\${java.io.tmpdir}") tmpDir: String): Path {
        return Paths.get(tmpDir)
    }

    // Set of functions for document handling which can be passed in place of FileStore

    @Bean
    fun storeDocument(@Autowired fileStore: FileStore): (String, ByteArray) -> Unit = fileStore::store

    /**
     * Store, retrieve and delete are bound to the single FileStore bean, so components depend on
     * the operation rather than on FileStore.
     */
    @Bean
    fun retrieveDocument(@Autowired fileStore: FileStore): (String) -> ByteArray? = fileStore::retrieve

    @Bean
    fun deleteDocument(@Autowired fileStore: FileStore): (String) -> Unit = fileStore::delete

    /**
     * The lambda gives the bean an explicit function type, so it is injected by that type and not
     * as ProtocolGeneration.
     */
    @Bean
    fun generateProtocol(@Autowired pgService: ProtocolGeneration): (VerificationRecord, Locale) -> ByteArray {
        return { record, currentLocale: Locale -> pgService.generateProtocol(record, currentLocale) }
    }

    /**
     * Each call creates a new ExceptionLogger wrapping the given Logger.
     */
    @Bean
    fun createExceptionLogger(@Autowired factory: ExceptionLoggerFactory): (Logger) -> ExceptionLogger =
        factory::create
}
