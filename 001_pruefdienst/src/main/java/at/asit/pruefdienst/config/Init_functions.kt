/*
 * Builds a validated JConfigMapper from the given config file, layered over a classpath default,
 * and registers the IAIK, ECC and XSec security providers. Loading aborts if the default resource
 * is absent or empty, or if validation reports errors.
 */
package at.asit.pruefdienst.config

import at.iaik.commons.jconfig.JConfigDefaultConfiguration
import at.iaik.commons.jconfig.JConfigDefaultConfigurationException
import at.iaik.commons.jconfig.JConfigDefaultValidator
import at.iaik.commons.metadata.CommonsIAIK

import iaik.security.ecc.provider.ECCProvider
import iaik.security.provider.IAIK
import iaik.utils.RFC2253NameParser
import iaik.xml.crypto.XSecProvider

import org.apache.log4j.Level

fun jConfigInit(configURI: String = "conf/signature-verification/application_config.xml"): JConfigMapper {
    // Fails with IllegalArgumentException before anything is loaded when the default resource is
    // missing or empty.
    require(resourceExists("application_default_config.xml"))
    val cfg = JConfigDefaultConfiguration.getInstance(
            "signatureverification.configuration",
            configURI,
            "application_default_config.xml"
    )

    val cValidator: JConfigDefaultValidator = JConfigValidatorImpl(cfg)
    cValidator.validate(true)
    // Warnings are tolerated; only findings at ERROR severity or above abort.
    if (cValidator.maxSeverity.isGreaterOrEqual(Level.ERROR)) {
        throw JConfigDefaultConfigurationException("Configuration error(s) detected.")
    }

    return JConfigMapper(cfg)
}

/**
 * Loads the necessary security providers for the signature services to work properly
 */
fun initPruefdienstProviders() {
    IAIK.addAsProvider()
    ECCProvider.addAsProvider()
    XSecProvider.addAsProvider(true)
    CommonsIAIK.init()
    RFC2253NameParser.checkObjectIDForAssociatedOIDs(true)
}

private fun resourceExists(name: String): Boolean {
    val resourceAsStream = Thread.currentThread().contextClassLoader.getResourceAsStream(name)
    // use closes the stream; a missing resource yields null and so false.
    val bs = resourceAsStream?.use { it.readBytes() }
    return bs != null && bs.isNotEmpty()
}
