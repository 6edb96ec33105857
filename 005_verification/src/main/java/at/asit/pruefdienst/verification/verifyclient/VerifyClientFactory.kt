/*
 * Returns one verifier per format id, creating it on first request and caching it. The
 * implementation class name comes from the configuration and is instantiated by reflection.
 * getInstance is synchronized, so concurrent first calls for the same id cannot create two
 * instances. Each new verifier gets a copy of the shared dependencies whose verifyClientFactory
 * refers back to this factory.
 */
package at.asit.pruefdienst.verification.verifyclient

import at.asit.pruefdienst.config.JConfigMapper
import at.asit.pruefdienst.verification.exception.VerifierNotConfiguredException
import at.asit.pruefdienst.verification.exception.VerifyClientConfigurationException
import at.iaik.commons.util.MiscUtil
import org.apache.log4j.Logger
import java.util.Hashtable

class VerifyClientFactory(private val jConfigMapper: JConfigMapper, private val verifyClientDependencies: VerifyClientDependencies) {
    /**
     * Keyed by format id; this class never removes entries, so a verifier stays cached once
     * created.
     */
    private val cachedInstances = Hashtable<String, AbstractVerifyClient>()

    @Synchronized
    fun getInstance(formatId: String): VerifyClient {
        var verifier: AbstractVerifyClient? = cachedInstances[formatId]
        if (null != verifier) {
            LOG.debug("Verifier for format id \"" + formatId + "\" has already been instantiated. Returning cached instance...")
            return verifier
        }

        LOG.debug("Verifier for format id \"" + formatId + "\" has not been instantiated yet. Instantiation needed.")

        val verifierImplClassName = this.jConfigMapper.getVerifyClientImplFromFormatId(formatId)

        if (MiscUtil.isEmpty(verifierImplClassName)) {
            LOG.warn("No file type mapping found for \"" + formatId + "\".")
            throw VerifierNotConfiguredException("There is no verifier configured for file type \"" + formatId + "\".")
        }

        try {
            // Reflection needs an accessible no-argument constructor; failures are rethrown as
            // VerifyClientConfigurationException.
            val vObj = Class.forName(verifierImplClassName).newInstance()
            if (vObj !is VerifyClient) {
                throw VerifyClientConfigurationException("Declared class does not implement " + VerifyClient::class.java.name + '.')
            }
            verifier = vObj as AbstractVerifyClient
            // Setting the back-reference here avoids the construction cycle, because the factory
            // needs its dependencies before it exists.
            verifier.setVerifyClientDependencies(verifyClientDependencies.copy(verifyClientFactory = this)) // the client gets a copy that refers back to this factory
        } catch (e: ClassNotFoundException) {
            throw VerifyClientConfigurationException("Declared implementation of VerifyClient \"$verifierImplClassName\" not found.")
        } catch (e: InstantiationException) {
            throw VerifyClientConfigurationException(e.message, e)
        } catch (e: IllegalAccessException) {
            throw VerifyClientConfigurationException(e.message, e)
        }

        // Only reached after successful setup, so a failed id is retried on the next call.
        cachedInstances[formatId] = verifier
        return verifier
    }

    companion object {
        private val LOG = Logger.getLogger(VerifyClientFactory::class.java)
    }
}
