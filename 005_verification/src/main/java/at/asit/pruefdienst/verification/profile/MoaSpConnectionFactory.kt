/*
 * Reads MOA-SP connection settings from JConfigMapper and turns them into either a
 * PruefdienstMOASPProfile or a configured ASiC, CMS or PDF verify client. Each create method reads
 * the configuration on every call rather than caching it. verifySignature takes a signature node,
 * the signed bytes and a profile. It derives an XPath location and a namespace context from the
 * node, then hands everything to MOAUtil for verification.
 */
package at.asit.pruefdienst.verification.profile

import asit.moa.client.verify.VerifyResult
import asit.moa.client.verify.VerifySignatureClient

import at.asit.pruefdienst.config.JConfigMapper
import at.iaik.commons.helper.xml.NamespaceContextImpl
import at.iaik.commons.moa.profile.MOASPProfile
import at.iaik.commons.moa.sp.multipart.asic.VerifyASICSignatureClient
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClient
import at.iaik.commons.moa.sp.multipart.pdf.VerifyPDFSignatureClient
import at.iaik.commons.util.MOAUtil
import at.iaik.commons.util.XMLUtil

import java.util.Date

import kotlin.jvm.JvmOverloads

import org.slf4j.LoggerFactory
import org.w3c.dom.Node

/**
 * Creates MOA-SP profiles and verification clients from the configuration.
 */
class MoaSpConnectionFactory(
    private val clientFactory: () -> VerifySignatureClient,
    private val jconfig: JConfigMapper
) {
    companion object {
        private val log = LoggerFactory.getLogger(MoaSpConnectionFactory::class.java)
    }

    /**
     * The profile's setters throw, so these three values stay fixed for that profile. The client
     * factory is passed through so the profile can build clients on demand.
     */
    fun createMOASPProfile(): MOASPProfile {
        val connectionUrl = jconfig.getMOASPConfiguration("connection.url")
        val serviceUri = jconfig.getMOASPConfiguration("service.uri")
        val trustProfileId = jconfig.getMOASPConfiguration("trustprofile.id")
        return PruefdienstMOASPProfile(
            connectionUrl_ = connectionUrl,
            serviceUri_ = serviceUri,
            trustProfileId_ = trustProfileId,
            clientFactory = clientFactory
        )
    }

    fun createASICSignatureClient(): VerifyASICSignatureClient {
        return VerifyASICSignatureClient().apply {
            trustProfileID = jconfig.getMOASPConfiguration("trustprofile.id")
            endpointAddress = jconfig.getMOASPConfiguration("connection.url")
            setExtendedValidation(jconfig.isFormValidationEnabled())
        }
    }

    /**
     * JvmOverloads gives Java callers a no-argument variant. Unlike the ASiC and PDF builders,
     * this one sets extended validation only when the flag is true. With the default false, the
     * client keeps its own default.
     */
    @JvmOverloads
    fun createVerifyCMSSignatureClient(overrideExtendedValidationFromConfig: Boolean = false): VerifyCMSSignatureClient {
        return VerifyCMSSignatureClient().apply {
            trustProfileID = jconfig.getMOASPConfiguration("trustprofile.id")
            endpointAddress = jconfig.getMOASPConfiguration("connection.url")
            if (overrideExtendedValidationFromConfig) {
                setExtendedValidation(jconfig.isFormValidationEnabled())
            }
        }
    }

    fun createVerifyPDFSignatureClient(): VerifyPDFSignatureClient {
        return VerifyPDFSignatureClient().apply {
            trustProfileID = jconfig.getMOASPConfiguration("trustprofile.id")
            endpointAddress = jconfig.getMOASPConfiguration("connection.url")
            setExtendedValidation(jconfig.isFormValidationEnabled())
        }
    }

    fun verifySignature(
        signatureNode: Node,
        dateOfSignature: Date?,
        byteArray: ByteArray,
        moaProfile: MOASPProfile
    ): VerifyResult {
        val ns = NamespaceContextImpl()
        // The XPath is built relative to the signature's Id attribute. ns is then logged and
        // passed to MOA, so the path can be resolved against the same prefixes.
        val signatureLocation = XMLUtil.getXPathFromNode(signatureNode, ns, "Id", true)

        log.debug("Retrieved namespaces from signature location \"$signatureLocation\" was/were $ns.")

        // A missing signing time falls back to the present moment, so the signature is checked as
        // of now.
        val dateForVerification = dateOfSignature ?: Date()

        if (dateOfSignature == null) {
            log.debug("Unable to find signing time. Assuming current date ($dateForVerification)...")
        }

        return MOAUtil.verifySignatureByMOABase64Encoded(
            byteArray,
            signatureLocation,
            dateForVerification,
            true,
            ns,
            moaProfile,
            jconfig.isFormValidationEnabled()
        )
    }

}
