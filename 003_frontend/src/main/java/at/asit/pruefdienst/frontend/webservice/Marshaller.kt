/*
 * Converts between XML text and the JAXB types bound through the web service ObjectFactory, using
 * one Spring Jaxb2Marshaller per instance.
 */
package at.asit.pruefdienst.frontend.webservice

import at.asit.pruefdienst.webservicebinding.ObjectFactory
import java.io.InputStream
import java.io.StringWriter
import javax.xml.transform.Result
import javax.xml.transform.stream.StreamResult
import javax.xml.transform.stream.StreamSource
import org.springframework.oxm.jaxb.Jaxb2Marshaller

class Marshaller {
    private val jaxbMarshaller = Jaxb2Marshaller()

    init {
        jaxbMarshaller.setClassesToBeBound(ObjectFactory::class.java)
    }

    fun <T> marshallXml(obj: T?): String {
        if (obj == null) {
            // Null input is rendered as this literal text, not as XML or an exception.
            return "null"
        }

        val sw = StringWriter()
        val result: Result = StreamResult(sw)
        jaxbMarshaller.marshal(obj, result)

        return sw.toString()
    }

    fun <T> unmarshallXml(xml: InputStream): T? {
        val obj = jaxbMarshaller.unmarshal(StreamSource(xml))
        // The cast is unchecked, so a wrong T only fails where the caller uses the result.
        @Suppress("UNCHECKED_CAST")
        return obj as T?
    }
}
