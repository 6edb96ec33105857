package at.asit.pruefdienst.frontend

import org.springframework.boot.autoconfigure.SpringBootApplication

/**
 * Component scanning starts in this package, so the config classes below it are picked up.
 */
@SpringBootApplication
class SignatureVerificationApplication
