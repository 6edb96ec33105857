@file:JvmName("SignResponseWithMoaSpssInterceptorKt")

package at.asit.pruefdienst.frontend.webservice

import java.util.NoSuchElementException
import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * Get the SOAP prefix, e.g. `soap`.
 */
internal fun getSoapPrefix(document: Document) = getSoapBody(document).prefix

/**
 * Get the SOAP body, agnostic of the SOAP settings (1.1 or 1.2 SOAP namespace, usage of prefix e.g. soapenv:Body)
 */
private fun getSoapBody(document: Document): Element {
    // The SOAP 1.1 namespace is tried first, then 1.2; in each case the first Body in document
    // order wins.
    var element = document.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0)
    if (element == null) {
        element = document.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Body").item(0)
    }
    // A missing Body throws instead of returning null.
    return element as? Element
        ?: throw NoSuchElementException("SOAP Body Element not found.")
}

/**
 * Access the root element inside the SOAP body
 */
fun unwrapSoapEnvelope(document: Document) =
    getSoapBody(document).firstChild as Element

/**
 * Replace all children of the SOAP body with the given element.
 */
internal fun replaceContentInSoapBodyWith(document: Document, signedContent: Element) {
    // importNode makes a deep copy, which is needed because the element may belong to another
    // Document, such as the fault's own one.
    getSoapBody(document).removeAllChildren().appendChild(document.importNode(signedContent, true))
}

private fun Element.removeAllChildren(): Element {
    while (this.hasChildNodes()) {
        // Text and whitespace nodes are removed too, so the body ends up holding only the new
        // element.
        removeChild(firstChild)
    }
    return this
}
