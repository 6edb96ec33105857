/*
 * Builds and publishes the CXF endpoint for the verification SOAP service, and tags each
 * exchange's log lines with an id. buildEndPoint wires the implementation to the generated
 * service's name and WSDL. It adds the id-setting interceptor to the inbound chain and the signing
 * and id-clearing interceptors to the outbound chain, then applies configuration and publishes.
 * The id stays in the thread's MDC from the inbound PRE_PROTOCOL phase until the outbound
 * SETUP_ENDING phase.
 */
package at.asit.pruefdienst.frontend.util

import at.asit.pruefdienst.frontend.config.WebserviceConfigurationProperties
import at.asit.pruefdienst.frontend.webservice.SignResponseWithMoaSpssInterceptor
import at.asit.pruefdienst.webservicebinding.VerificationService
import at.asit.pruefdienst.webservicebinding.VerificationServicePortType
import jakarta.xml.ws.Endpoint
import java.util.UUID
import javax.xml.namespace.QName
import org.apache.cxf.Bus
import org.apache.cxf.ext.logging.LoggingOutInterceptor
import org.apache.cxf.jaxws.EndpointImpl
import org.apache.cxf.message.Message
import org.apache.cxf.phase.AbstractPhaseInterceptor
import org.apache.cxf.phase.Phase
import org.slf4j.MDC

object WebServiceUtils {
    fun buildEndPoint(bus: Bus,
                      serviceImpl: VerificationServicePortType,
                      port: QName,
                      signInterceptor: SignResponseWithMoaSpssInterceptor,
                      wsConfig: WebserviceConfigurationProperties): Endpoint {
        val service = VerificationService()
        val impl = EndpointImpl(bus, serviceImpl)
        impl.address = "VerificationService"
        impl.serviceName = service.serviceName
        impl.endpointName = port
        impl.wsdlLocation = service.wsdlDocumentLocation.toString()

        impl.inInterceptors.add(TxIdRequestInterceptor())
        impl.outInterceptors.add(signInterceptor)
        impl.outInterceptors.add(TxIdResponseInterceptor())

        val properties = impl.properties
        // These settings are applied before publish so that the published endpoint already uses
        // them.
        properties["schema-validation-enabled"] = wsConfig.schemaValidationType
        impl.publishedEndpointUrl = wsConfig.publishedEndpointUrl
        impl.publish()
        return impl
    }

    class TxIdRequestInterceptor : AbstractPhaseInterceptor<Message>(Phase.PRE_PROTOCOL) {
        override fun handleMessage(message: Message) {
            // Each inbound message gets a fresh random id. The MDC is thread-local, so concurrent
            // requests keep separate ids.
            MDC.put("exchangeId", UUID.randomUUID().toString())
        }
    }

    class TxIdResponseInterceptor : AbstractPhaseInterceptor<Message>(Phase.SETUP_ENDING) {
        init {
            addAfter(LoggingOutInterceptor::class.java.name)
        }

        override fun handleMessage(message: Message) {
            // Removing the key keeps the id from carrying over into later work on the same thread.
            MDC.remove("exchangeId")
        }
    }

}
