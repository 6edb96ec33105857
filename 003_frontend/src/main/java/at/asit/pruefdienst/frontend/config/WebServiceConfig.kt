/*
 * Registers the verification SOAP service and its helpers as Spring beans. It publishes one
 * service implementation twice through CXF, as SOAP 1.1 and SOAP 1.2 ports, each with the same
 * signing interceptor and webservice properties. MOA signing, XML parsing and serialization, and
 * exception logging are exposed as function-typed beans. The converter bean returns a factory that
 * ties translation and protocol generation to the locale of each request.
 */
package at.asit.pruefdienst.frontend.config

import asit.moa.client.sign.CreateSignatureClient
import at.asit.pruefdienst.config.JConfigMapper
import at.asit.pruefdienst.frontend.gui.ExceptionLoggerFactory
import at.asit.pruefdienst.frontend.moa.MOASigningClient
import at.asit.pruefdienst.frontend.util.WebServiceUtils
import at.asit.pruefdienst.frontend.webservice.SignResponseWithMoaSpssInterceptor
import at.asit.pruefdienst.frontend.webservice.VerificationWebServiceParams
import at.asit.pruefdienst.frontend.webservice.VrecordToDtoConverter
import at.asit.pruefdienst.frontend.webservice.locale
import at.asit.pruefdienst.verification.VerificationRecord
import at.asit.pruefdienst.webservicebinding.VerificationService
import at.asit.pruefdienst.webservicebinding.VerificationServicePortType
import at.asit.pruefdienst.webservicebinding.VerifyDocumentRequest
import at.iaik.commons.moa.ClientFactory
import at.iaik.commons.util.XMLUtil
import jakarta.annotation.PostConstruct
import jakarta.xml.ws.Endpoint
import java.util.Locale
import org.apache.cxf.Bus
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.context.properties.EnableConfigurationProperties
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.util.unit.DataSize
import org.w3c.dom.Document
import org.w3c.dom.Element

@Configuration
@EnableConfigurationProperties(WebserviceConfigurationProperties::class)
open class WebServiceConfig {
    @PostConstruct
    fun allowExternalDtds() {
        // Runs once after construction and sets a JVM-wide system property. Every JAXP parser in
        // the process that reads this setting afterwards may load external DTDs, but only over the
        // file protocol.
        System.setProperty("javax.xml.accessExternalDTD", "file")
    }

    @Bean
    @Autowired
    open fun verificationWebServiceParams(jconfig: JConfigMapper, maxFileSize: DataSize): VerificationWebServiceParams {
        // Only the lowercased language part of each locale is kept, so de_AT and de_DE both become
        // "de". The supported list can therefore hold duplicates when two locales share a
        // language.
        return VerificationWebServiceParams(
            jconfig.isWebServicePdfReportEnabled,
            I18nConfig.defaultLocale().language.lowercase(),
            I18nConfig.supportedLocales().map { l -> l.language.lowercase() },
            maxFileSize
        )
    }

    @Bean
    @Autowired
    open fun verifySignatureEndpoint(
        bus: Bus,
        serviceImpl: VerificationServicePortType,
        signInterceptor: SignResponseWithMoaSpssInterceptor,
        wsConfig: WebserviceConfigurationProperties
    ): Endpoint {
        // This endpoint differs from verifySignatureEndpoint12 only in the port passed here.
        return WebServiceUtils.buildEndPoint(
            bus,
            serviceImpl,
            VerificationService.VerificationServicePortSOAP,
            signInterceptor,
            wsConfig
        )
    }

    @Bean
    @Autowired
    open fun verifySignatureEndpoint12(
        bus: Bus,
        serviceImpl: VerificationServicePortType,
        signInterceptor: SignResponseWithMoaSpssInterceptor,
        wsConfig: WebserviceConfigurationProperties,
    ): Endpoint {
        return WebServiceUtils.buildEndPoint(
            bus,
            serviceImpl,
            VerificationService.VerificationServicePortSOAP12,
            signInterceptor,
            wsConfig
        )
    }

    @Bean
    @Autowired
    open fun createSignatureClient(jConfig: JConfigMapper): () -> CreateSignatureClient = {
        val signatureClient = ClientFactory.getSignatureClient()
        val keyIdentifier = jConfig.getMOASSConfiguration("key.idendifier")
        signatureClient.setKeyIdentifier(keyIdentifier!!)
        val defaultAddress = jConfig.getMOASSConfiguration("connection.url")
        signatureClient.setDefaultAddress(defaultAddress!!)
        signatureClient
    }

    @Bean
    @Autowired
    open fun sign(moaSigningClient: MOASigningClient): (Element) -> Element? {
        // The bound method reference allows a null result, so callers must handle an unsigned
        // outcome.
        return moaSigningClient::signDocumentByMOA
    }

    @Bean
    open fun parse(): (ByteArray) -> Document {
        return XMLUtil::parseXML
    }

    @Bean
    open fun serializeDocument(): (Document) -> ByteArray {
        return XMLUtil::toByteArray
    }

    @Bean
    @Autowired
    open fun logException(exceptionLoggerFactory: ExceptionLoggerFactory): (Exception, String) -> Unit {
        // The logger is created once, when the bean is built, and the returned function shares it
        // across all calls.
        val exceptionLogger = exceptionLoggerFactory.create()
        return exceptionLogger::logException
    }

    @Bean
    @Autowired
    open fun vrecordToDtoConverter(
        translate: (String, Locale) -> String,
        generateProtocol: (VerificationRecord, Locale) -> ByteArray
    ): (VerificationRecord, VerifyDocumentRequest) -> VrecordToDtoConverter {
        // The locale is derived from input.language for each request. The protocol lambda ignores
        // its argument, and the protocol is generated only if the converter invokes that lambda.
        return { vrecord, input ->
            VrecordToDtoConverter(
                vrecord,
                input,
                { key: String -> translate(key, input.language.locale) },
                { generateProtocol(vrecord, input.language.locale) }
            )
        }
    }

    companion object {
        /**
         * Service name constant kept in the companion object so other code can refer to it without
         * an instance.
         */
        const val VERIFY_SIGNATURE_ENDPOINT = "VerificationService"
    }
}
