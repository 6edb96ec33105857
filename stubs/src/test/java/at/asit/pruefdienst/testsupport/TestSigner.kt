package at.asit.pruefdienst.testsupport

import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.cert.X509Certificate
import java.util.Date
import java.util.Properties
import javax.mail.Session
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.xml.crypto.dsig.CanonicalizationMethod
import javax.xml.crypto.dsig.DigestMethod
import javax.xml.crypto.dsig.SignatureMethod
import javax.xml.crypto.dsig.Transform
import javax.xml.crypto.dsig.XMLSignatureFactory
import javax.xml.crypto.dsig.dom.DOMSignContext
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec
import javax.xml.crypto.dsig.spec.TransformParameterSpec
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaCertStore
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.cms.CMSProcessableByteArray
import org.bouncycastle.cms.CMSSignedDataGenerator
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder
import org.bouncycastle.mail.smime.SMIMESignedGenerator
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.w3c.dom.Document

/** Signs test documents with a key and certificate made for the test run. */
object TestSigner {
    val keyPair: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    val certificate: X509Certificate = selfSigned("CN=Test Signer,O=Pruefdienst Test,C=AT", keyPair)

    fun selfSigned(dn: String, keys: KeyPair): X509Certificate {
        val now = System.currentTimeMillis()
        val builder = JcaX509v3CertificateBuilder(
            X500Name(dn), BigInteger.valueOf(now), Date(now - 86_400_000), Date(now + 86_400_000L * 3650),
            X500Name(dn), keys.public
        )
        return JcaX509CertificateConverter().getCertificate(
            builder.build(JcaContentSignerBuilder("SHA256withRSA").build(keys.private))
        )
    }

    fun parseXml(xml: String): Document =
        DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
            .newDocumentBuilder().parse(xml.byteInputStream())

    fun toBytes(doc: Document): ByteArray = ByteArrayOutputStream().also {
        TransformerFactory.newInstance().newTransformer().transform(DOMSource(doc), StreamResult(it))
    }.toByteArray()

    /** The document with one more enveloped XMLDSig signature appended to its root element. */
    fun signXmlEnveloped(xml: String): ByteArray {
        val doc = parseXml(xml)
        val fac = XMLSignatureFactory.getInstance("DOM")
        val ref = fac.newReference(
            "", fac.newDigestMethod(DigestMethod.SHA256, null),
            listOf(fac.newTransform(Transform.ENVELOPED, null as TransformParameterSpec?)), null, null
        )
        val signedInfo = fac.newSignedInfo(
            fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, null as C14NMethodParameterSpec?),
            fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), listOf(ref)
        )
        val kif = fac.keyInfoFactory
        val keyInfo = kif.newKeyInfo(listOf(kif.newX509Data(listOf(certificate))))
        fac.newXMLSignature(signedInfo, keyInfo).sign(DOMSignContext(keyPair.private, doc.documentElement))
        return toBytes(doc)
    }

    /** A CMS SignedData that carries the content. */
    fun signCms(content: ByteArray): ByteArray {
        val gen = CMSSignedDataGenerator()
        gen.addSignerInfoGenerator(
            JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keyPair.private, certificate)
        )
        gen.addCertificates(JcaCertStore(listOf(certificate)))
        return gen.generate(CMSProcessableByteArray(content), true).encoded
    }

    /** A multipart/signed S/MIME message over a text part. */
    fun signSmime(text: String): ByteArray {
        val gen = SMIMESignedGenerator()
        gen.addSignerInfoGenerator(
            JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keyPair.private, certificate)
        )
        gen.addCertificates(JcaCertStore(listOf(certificate)))
        val part = MimeBodyPart().apply { setText(text) }
        val message = MimeMessage(Session.getDefaultInstance(Properties()))
        message.setContent(gen.generate(part))
        message.saveChanges()
        return ByteArrayOutputStream().also { message.writeTo(it) }.toByteArray()
    }
}
