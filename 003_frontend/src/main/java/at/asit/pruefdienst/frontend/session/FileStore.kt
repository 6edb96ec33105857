/*
 * Keeps one byte file per session id in a directory under the injected root path. Construction
 * creates the directory through init(). After that, store, retrieve and delete resolve the session
 * id against that directory, and reset wipes the tree and then recreates it.
 */
package at.asit.pruefdienst.frontend.session

import at.asit.pruefdienst.frontend.gui.logException
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.deleteIfExists
import kotlin.io.path.readBytes
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class FileStore(@Autowired fileStoreRootPath: Path) {
    private val fsRoot = fileStoreRootPath.resolve("pruefdienst-frontend-filestore")

    init {
        init()
    }

    final fun init() {
        log.info("Create file store: '$fsRoot'")
        val path = fsRoot.createDirectories()
        path.toFile().deleteOnExit()
    }

    fun reset() {
        erase()
        // Recreates the directory that erase removed, so later store calls have a parent directory
        // to write into.
        init()
    }

    fun erase() {
        log.info("Erase file store: '$fsRoot'")
        fsRoot.toFile().deleteRecursively()
    }

    fun store(sessionId: String, content: ByteArray) {
        log.info("Store file for SID='$sessionId'")
        val file = fsRoot.resolve(sessionId).toFile()
        file.deleteOnExit()
        // Creates or overwrites the file, so storing twice for one session keeps only the last
        // content.
        file.writeBytes(content)
    }

    fun retrieve(sessionId: String): ByteArray? =
        try {
            fsRoot.resolve(sessionId).readBytes()
        } catch (e: NoSuchFileException) {
            log.logException(e)
            // A missing file, such as after delete or erase, gives null rather than an exception.
            null
        }

    fun delete(sessionId: String) {
        log.debug("Delete file for SID='$sessionId'")
        fsRoot.resolve(sessionId).deleteIfExists()
    }

    companion object {
        private val log: Logger = LoggerFactory.getLogger(FileStore::class.java)
    }
}
