/*
 * Holds a fixed MOA-SP connection URL, service URI and trust profile ID and serves them through
 * the MOASPProfile interface. Every setter throws UnsupportedOperationException, so the values
 * cannot change after construction. getMOASPClient asks the supplied factory for a client on each
 * call and points it at the stored URL and trust profile.
 */
package at.asit.pruefdienst.verification.profile

import asit.moa.client.exception.ClientException
import asit.moa.client.verify.VerifySignatureClient

import at.asit.pruefdienst.verification.verifyclient.VerifyClientFactory
import at.iaik.commons.moa.profile.MOASPProfile

import org.apache.log4j.Logger

/**
 * This is the MOASP Profile that is needed as default params for the connection to the verification service.
 */
class PruefdienstMOASPProfile(
    private val connectionUrl_: String,
    private val serviceUri_: String,
    private val trustProfileId_: String,
    private val clientFactory: () -> VerifySignatureClient
) : MOASPProfile {
    companion object {
        private val log = Logger.getLogger(VerifyClientFactory::class.java)
    }

    override fun getConnectionUrl(): String {
        return connectionUrl_
    }

    override fun getServiceUri(): String {
        return serviceUri_
    }

    override fun getTrustProfileId(): String {
        return trustProfileId_
    }

    override fun setConnectionUrl(connectionUrl: String?) {
        throw UnsupportedOperationException()
    }

    override fun setServiceUri(serviceUri: String?) {
        throw UnsupportedOperationException()
    }

    override fun setTrustProfileId(trustProfileId: String?) {
        throw UnsupportedOperationException()
    }

    /**
     * A ClientException from the factory or the setters is logged and turned into null, so callers
     * must handle a missing client.
     */
    override fun getMOASPClient(): VerifySignatureClient? {
        return try {
            clientFactory().apply {
                defaultAddress = connectionUrl_
                trustProfileID = trustProfileId_
            }
        } catch (clientException: ClientException) {
            log.error(clientException)
            return null
        }
    }
}
