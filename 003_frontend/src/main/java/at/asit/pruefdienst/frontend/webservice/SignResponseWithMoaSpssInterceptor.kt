/*
 * Signs outgoing SOAP responses by buffering them instead of letting them stream to the client.
 * handleMessage swaps the message's output stream for a cache. When the cache is closed, its bytes
 * are parsed and the body's root element goes to the injected sign function. The signed element,
 * or a fault from toFault, then replaces the body, and the serialized document is written to the
 * stream the transport first supplied. Parsing, serializing, signing and translating are all
 * injected functions.
 */
package at.asit.pruefdienst.frontend.webservice

import at.asit.pruefdienst.verification.VError
import at.asit.pruefdienst.webservicebinding.ErrorResponse
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.math.BigInteger
import org.apache.commons.io.IOUtils
import org.apache.cxf.ext.logging.LoggingOutInterceptor
import org.apache.cxf.io.CachedOutputStream
import org.apache.cxf.message.Message
import org.apache.cxf.phase.AbstractPhaseInterceptor
import org.apache.cxf.phase.Phase
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component
import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * CXF Interceptor that signs the content of the SOAP body of every response via MOA-SPSS.
 * The content of the SOAP body is replaced with the signed element, or with a SOAP fault
 * if signing returned no result.
 */
@Component
class SignResponseWithMoaSpssInterceptor(
    @Autowired private val parse: (ByteArray) -> Document,
    @Autowired private val serializeDocument: (Document) -> ByteArray,
    @Autowired private val sign: (Element) -> Element?,
    @Autowired private val translateToEnglish: (String) -> String
) : AbstractPhaseInterceptor<Message>(Phase.PRE_STREAM) {
    private val marshaller: Marshaller = Marshaller()

    init {
        addAfter(LoggingOutInterceptor::class.java.name)
    }

    override fun handleMessage(message: Message) {
        // The original stream is kept so the rewritten response can still reach the client after
        // the content is replaced.
        val realOs = message.getContent(OutputStream::class.java)
        message.setContent(OutputStream::class.java, object : CachedOutputStream() {
            // Buffers the response, signs it and writes the result to the original stream
            override fun doClose() {
                val byteStream = ByteArrayOutputStream()
                // Copies the cached bytes into byteStream and sends further writes there, giving
                // the whole unsigned response as one array.
                resetOut(byteStream, true)
                byteStream.close()

                val originalResponseBytes = byteStream.toByteArray()
                val document: Document = parse(originalResponseBytes)

                // The fault reuses the body's own prefix, so with a "soap" prefix its faultcode
                // reads "soap:Server".
                val element: Element = sign(unwrapSoapEnvelope(document)) ?: toFault(
                    VError.EXCEPTION_OPERATION_SIGN_RESPONSE, getSoapPrefix(document)
                )
                replaceContentInSoapBodyWith(document, element)

                // Nothing reaches the real stream until this method runs; once the rewritten
                // document is written, the stream is flushed and closed here.
                IOUtils.copy(ByteArrayInputStream(serializeDocument(document)), realOs)
                realOs.flush()
                realOs.close()
            }
        })
    }

    private fun toFault(e: VError, soapPrefix: String): Element {
        val message = translateToEnglish("EXCEPTION.VERIFICATION.TITLE")

        val response = ErrorResponse()
        response.errorCode = BigInteger.valueOf(e.code.toLong())
        response.info = translateToEnglish(e.i18nKey)

        val bytes = response.let { marshaller.marshallXml(it).toByteArray() }
        val doc = parse(bytes)

        with(doc) {
            val element = createElement(soapPrefix + ":Fault")

            val faultCode = createElement("faultcode")
            faultCode.appendChild(createTextNode(soapPrefix + ":Server"))
            element.appendChild(faultCode)

            val faultString = createElement("faultstring")
            faultString.appendChild(createTextNode(message))
            element.appendChild(faultString)

            val detail = createElement("detail")
            // Moves the parsed ErrorResponse root into detail. The fault element belongs to this
            // separate document, which is why the body replacement imports it.
            detail.appendChild(doc.documentElement)
            element.appendChild(detail)
            return element
        }
    }
}
