@file:JvmName("ExceptionLoggerKt")

package at.asit.pruefdienst.frontend.gui

import org.slf4j.Logger

/**
 * Logs the exception's class and message at error level with no translated prefix, and its stack
 * trace only at trace level.
 */
fun Logger.logException(exception: Exception) {
    this.error(exception.javaClass.name + ": " + exception.message)
    this.trace("Stack Trace: ", exception)
}
