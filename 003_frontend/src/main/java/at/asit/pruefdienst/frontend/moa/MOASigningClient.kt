/*
 * Builds a MOA-SS create-signature request that puts an enveloped signature into an XML element
 * and returns the signed result. signDocumentByMOA works out where to insert the signature and
 * which namespace prefix locates the element. It then configures the reference and signature info
 * through ClientFactory and sends the request with a client from the injected factory. Failures
 * are logged and yield null.
 */
package at.asit.pruefdienst.frontend.moa

import asit.moa.client.sign.CreateSignatureClient
import asit.moa.client.sign.SingleSignatureInfo

import at.asit.pruefdienst.frontend.gui.logException
import at.iaik.commons.moa.ClientFactory

import iaik.ixsil.algorithms.Transform
import iaik.ixsil.algorithms.TransformImplEnvelopedSignature

import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component
import org.w3c.dom.Element

@Component
class MOASigningClient(@Autowired private val createSignatureClient: () -> CreateSignatureClient) {
    companion object {
        private val log = LoggerFactory.getLogger(MOASigningClient::class.java)
        private const val namespaceURI = "http://reference.e-government.gv.at/namespace/verificationservice/20120922#"
    }

    fun signDocumentByMOA(documentElement: Element): Element? {
        // Counting the current children places the signature after the element's last child.
        val insertIndex = documentElement.childNodes.length
        // The prefix is the text before the first colon of the element name, or "xx" if there is
        // none; e.g. "vs:Report" gives "vs" and xpath "/vs:Report", while "Report" gives "xx" and
        // "/xx:Report".
        val namespacePrefix = if (documentElement.nodeName.contains(":")) { documentElement.nodeName.split(":").
                dropLastWhile { it.isEmpty() }.toTypedArray()[0] } else { "xx" }
        val xpath = if (namespacePrefix == "xx") { "/xx:" + documentElement.nodeName } else { "/" + documentElement
                .nodeName }
        log.debug("Preparing MOA signature request: xpath = \"" + xpath + "\", insert at node #" + insertIndex +
                ", namespace=xmlns:" + namespacePrefix + "=\"" + MOASigningClient.namespaceURI + "\"")
        val signReference = ClientFactory.getSignReference()
        signReference.setMetaInfo(ClientFactory.getMetaInfo("application/xml", null))
        // An empty reference combined with the enveloped-signature transform covers the whole
        // document while leaving out the signature itself.
        signReference.setReference("")
        signReference.setStructure(0)
        val transforms = arrayOf<Transform>(TransformImplEnvelopedSignature())
        signReference.setTransformations(transforms)
        val singleSignatureInfo = ClientFactory.getSingleSignatureInfo()
        singleSignatureInfo.addReference(signReference)
        singleSignatureInfo.setIsSecurityLayerConform(true)
        singleSignatureInfo.setDocumentToEmbed(documentElement, xpath, insertIndex)
        // Binds the chosen prefix to namespaceURI so the xpath can resolve the element.
        singleSignatureInfo.addDocumentToEmbedNamespace("xmlns:$namespacePrefix",
                                                        MOASigningClient.namespaceURI)
        // Any exception from obtaining the client or sending the request is logged and turned into
        // null.
        return try {
            createSignatureClient().apply {
                setSingleSignatureInfos(arrayOf<SingleSignatureInfo>(singleSignatureInfo))
                log.debug("Sending to MOA-SS for signing ... ");
            }.sendSignatureRequest().also {
                log.debug("Received to MOA-SS signature ... ")
            }
        } catch (e: Exception) {
            log.logException(e)
            null
        }
    }
}
