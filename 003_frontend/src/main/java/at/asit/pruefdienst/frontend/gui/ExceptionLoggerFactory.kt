package at.asit.pruefdienst.frontend.gui

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Builds ExceptionLoggers that share one translate function; called without an argument, it names
 * the logger after ExceptionLogger.
 */
class ExceptionLoggerFactory(private val translate: (String) -> String) {
    fun create(
            log: Logger = LoggerFactory.getLogger(ExceptionLogger::class.java)
    ): ExceptionLogger {
        return ExceptionLogger(translate, log)
    }
}
