package at.asit.pruefdienst.frontend.gui

import org.slf4j.Logger

/**
 * Logs an exception as one error line, with the translated message key as a prefix when one is
 * given; the full stack trace is logged only at trace level.
 */
class ExceptionLogger(private val translate: (String) -> String, val log: Logger) {
    fun logException(exception: Exception, i18nErrorMsg: String? = null) {
        if (i18nErrorMsg == null) {
            log.error(exception.javaClass.name + ": " + exception.message);
        } else {
            log.error(translate(i18nErrorMsg) + " Reason: " + exception.javaClass.name + ": " + exception.message);
        }
        log.trace("Stack Trace: ", exception);
    }
}
