/*
 * Spring Boot entry point, where main starts the application context with the command-line
 * arguments passed through.
 */
package at.asit.pruefdienst.frontend

import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.runApplication

@SpringBootApplication
class SignatureVerificationApplication

fun main(args: Array<String>) {
    runApplication<SignatureVerificationApplication>(*args)
}
