/*
 * Builds RSA signers and signed test documents: enveloped and detached XMLDSig, CAdES SignedData,
 * ASiC-E XAdES and S/MIME, plus zip and XML byte helpers. Every certificate comes from issue,
 * which signs with the issuing CA's key, or with the subject's own key when no CA is given. The
 * properties initialise in declaration order, so the counter and the loaded test CA exist before
 * untrustedCa and signer are issued. Each signing function embeds the signers' certificates in its
 * output.
 */
package at.asit.pruefdienst.testsupport

import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.Properties
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.mail.Session
import javax.security.auth.x500.X500Principal
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.xml.crypto.OctetStreamData
import javax.xml.crypto.URIDereferencer
import javax.xml.crypto.dom.DOMStructure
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
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.DERNull
import org.bouncycastle.asn1.DERSet
import org.bouncycastle.asn1.cms.Attribute
import org.bouncycastle.asn1.cms.AttributeTable
import org.bouncycastle.asn1.ess.ESSCertIDv2
import org.bouncycastle.asn1.ess.SigningCertificateV2
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers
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
import org.w3c.dom.Element

/** A key with its certificate. */
class Signer(val keyPair: KeyPair, val certificate: X509Certificate)

/**
 * Signs test documents. The signers' certificates are issued for the test run by the test CA of the
 * trust profile "test" (its key ships in stubs/), or by a CA outside it.
 */
object TestSigner {
    /**
     * Counter added to the serial numbers; it must stay declared above the certificates built at
     * initialisation, since issue increments it while they are made.
     */
    private var serial = 0L

    /** The name as the JDK encodes an RFC 2253 string, so that it reads back the same. */
    private fun name(dn: String) = X500Name.getInstance(X500Principal(dn).encoded)

    private val testCa: Signer = KeyStore.getInstance("PKCS12").run {
        load(TestSigner::class.java.classLoader.getResourceAsStream("moa/keys/testca.p12"), "testpass".toCharArray())
        Signer(
            KeyPair(getCertificate("testca").publicKey, getKey("testca", "testpass".toCharArray()) as PrivateKey),
            getCertificate("testca") as X509Certificate
        )
    }

    /** A CA that no trust profile holds. */
    val untrustedCa: Signer = newKeyPair().let { Signer(it, issue("CN=Untrusted CA,C=AT", it, null)) }

    val signer: Signer = newSigner("CN=Test Signer,O=Pruefdienst Test,C=AT")

    val certificate: X509Certificate get() = signer.certificate

    private fun newKeyPair(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    /** A signer whose certificate the CA (by default the trusted test CA) issues. */
    fun newSigner(
        dn: String, ca: Signer = testCa, publicAuthority: Boolean = false,
        notAfter: Date = Date(System.currentTimeMillis() + 86_400_000L * 365)
    ): Signer = newKeyPair().let { Signer(it, issue(dn, it, ca, publicAuthority, notAfter)) }

    private fun issue(
        dn: String, keys: KeyPair, ca: Signer?, publicAuthority: Boolean = false,
        notAfter: Date = Date(System.currentTimeMillis() + 86_400_000L * 365)
    ): X509Certificate {
        val now = System.currentTimeMillis()
        // The serial is the current milliseconds plus the counter, so certificates issued in the
        // same millisecond still differ: with now at 1000 and the counter at 0, two issues give
        // 1000 and then 1001. Without a CA the issuer is the subject name, making the certificate
        // self-signed; validity starts one day back.
        val builder = JcaX509v3CertificateBuilder(
            ca?.let { X500Name.getInstance(it.certificate.subjectX500Principal.encoded) } ?: name(dn),
            BigInteger.valueOf(now).add(BigInteger.valueOf(serial++)), Date(now - 86_400_000), notAfter,
            name(dn), keys.public
        )
        if (publicAuthority) {
            builder.addExtension(ASN1ObjectIdentifier("1.2.40.0.10.1.1.1"), false, DERNull.INSTANCE)
        }
        return JcaX509CertificateConverter().getCertificate(
            builder.build(JcaContentSignerBuilder("SHA256withRSA").build((ca?.keyPair ?: keys).private))
        )
    }

    fun parseXml(xml: String): Document =
        DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
            .newDocumentBuilder().parse(xml.byteInputStream())

    fun toBytes(doc: Document): ByteArray = ByteArrayOutputStream().also {
        TransformerFactory.newInstance().newTransformer().transform(DOMSource(doc), StreamResult(it))
    }.toByteArray()

    /** The document with one more enveloped XMLDSig signature appended to its root element. */
    fun signXmlEnveloped(xml: String, signer: Signer = this.signer): ByteArray =
        toBytes(parseXml(xml).also { signXmlEnveloped(it, signer) })

    fun signXmlEnveloped(doc: Document, signer: Signer = this.signer) {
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
        val keyInfo = kif.newKeyInfo(listOf(kif.newX509Data(listOf(signer.certificate))))
        fac.newXMLSignature(signedInfo, keyInfo).sign(DOMSignContext(signer.keyPair.private, doc.documentElement))
    }

    /** A detached signature (the ds:Signature as root) with one reference per named file. */
    fun signXmlDetached(files: Map<String, ByteArray>, signer: Signer = this.signer): ByteArray {
        val doc = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder().newDocument()
        val fac = XMLSignatureFactory.getInstance("DOM")
        val refs = files.keys.map { fac.newReference(it, fac.newDigestMethod(DigestMethod.SHA256, null)) }
        val signedInfo = fac.newSignedInfo(
            fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, null as C14NMethodParameterSpec?),
            fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), refs
        )
        val kif = fac.keyInfoFactory
        val context = DOMSignContext(signer.keyPair.private, doc).apply {
            uriDereferencer = URIDereferencer { ref, _ -> OctetStreamData(files.getValue(ref.uri).inputStream()) }
        }
        fac.newXMLSignature(signedInfo, kif.newKeyInfo(listOf(kif.newX509Data(listOf(signer.certificate)))))
            .sign(context)
        return toBytes(doc)
    }

    /** A CAdES SignedData (with the signing-certificate-v2 attribute) by each signer, carrying the content or not. */
    fun signCms(content: ByteArray, signers: List<Signer> = listOf(signer), encapsulate: Boolean = true): ByteArray {
        val gen = CMSSignedDataGenerator()
        for (s in signers) {
            val certId = ESSCertIDv2(MessageDigest.getInstance("SHA-256").digest(s.certificate.encoded))
            val attributes = AttributeTable(
                Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, DERSet(SigningCertificateV2(certId)))
            )
            gen.addSignerInfoGenerator(JcaSimpleSignerInfoGeneratorBuilder().setSignedAttributeGenerator(attributes)
                .build("SHA256withRSA", s.keyPair.private, s.certificate))
        }
        gen.addCertificates(JcaCertStore(signers.map { it.certificate }))
        return gen.generate(CMSProcessableByteArray(content), encapsulate).encoded
    }

    /** An ASiC-E XAdES signatures document over the named files, with a signed SigningTime property. */
    fun signXades(files: Map<String, ByteArray>, signer: Signer = this.signer): ByteArray {
        val doc = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder().newDocument()
        val root = doc.appendChild(doc.createElementNS("http://uri.etsi.org/02918/v1.2.1#", "asic:XAdESSignatures"))
        val xades = "http://uri.etsi.org/01903/v1.3.2#"
        val properties = doc.createElementNS(xades, "xades:QualifyingProperties").apply { setAttribute("Target", "#sig") }
        val signedProperties = properties.appendChild(doc.createElementNS(xades, "xades:SignedProperties")) as Element
        signedProperties.setAttribute("Id", "props")
        signedProperties.appendChild(doc.createElementNS(xades, "xades:SignedSignatureProperties"))
            .appendChild(doc.createElementNS(xades, "xades:SigningTime")).textContent =
            Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
        val fac = XMLSignatureFactory.getInstance("DOM")
        val sha256 = fac.newDigestMethod(DigestMethod.SHA256, null)
        val refs = files.keys.map { fac.newReference(it, sha256) } +
            fac.newReference("#props", sha256, null, "http://uri.etsi.org/01903#SignedProperties", null)
        val signedInfo = fac.newSignedInfo(
            fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, null as C14NMethodParameterSpec?),
            fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), refs
        )
        val kif = fac.keyInfoFactory
        val context = DOMSignContext(signer.keyPair.private, root).apply {
            // Marks Id as an ID attribute so the "#props" reference finds the SignedProperties
            // element; file URIs resolve from the map, and every other URI goes to the factory's
            // default dereferencer.
            setIdAttributeNS(signedProperties, null, "Id")
            uriDereferencer = URIDereferencer { ref, ctx ->
                files[ref.uri]?.let { OctetStreamData(it.inputStream()) } ?: fac.uriDereferencer.dereference(ref, ctx)
            }
        }
        fac.newXMLSignature(signedInfo, kif.newKeyInfo(listOf(kif.newX509Data(listOf(signer.certificate)))),
            listOf(fac.newXMLObject(listOf(DOMStructure(properties)), null, null, null)), "sig", null).sign(context)
        return toBytes(doc)
    }

    /** A zip of the entries in their order. */
    fun zip(vararg entries: Pair<String, ByteArray>): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip -> entries.forEach { zip.putNextEntry(ZipEntry(it.first)); zip.write(it.second) } }
    }.toByteArray()

    /** A multipart/signed S/MIME message over a text part, by each signer. */
    fun signSmime(text: String, signers: List<Signer> = listOf(signer)): ByteArray {
        val gen = SMIMESignedGenerator()
        for (s in signers) {
            gen.addSignerInfoGenerator(
                JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", s.keyPair.private, s.certificate)
            )
        }
        gen.addCertificates(JcaCertStore(signers.map { it.certificate }))
        val part = MimeBodyPart().apply { setText(text) }
        val message = MimeMessage(Session.getDefaultInstance(Properties()))
        message.setContent(gen.generate(part))
        message.saveChanges()
        return ByteArrayOutputStream().also { message.writeTo(it) }.toByteArray()
    }
}
