/*
 * Rebuilds a signed SRB notification as an XML Document from HTTP request parameters so that its
 * signature can be verified. srbPdfToXml points system properties at the configuration and builds
 * the notification element from the template and the request fields. It then reparses that element
 * into a fresh namespace-aware Document and reconstructs the signature structure using
 * stylesheet-based transforms. Finally it writes the request's signature value into that
 * structure. Notification errors are rethrown as CustomVerifierException and all other failures as
 * VerificationException.
 */
package at.asit.pruefdienst.verification.verifyclient.srbpdf

import asit.common.Utils
import asit.not.NotificationException
import asit.not.person.Adressat
import asit.not.person.KompNatuerlichePerson
import asit.not.signature.Reconstruction
import asit.not.template.DefaultTextElementFactory
import asit.not.template.EditorFactory
import asit.not.template.wysiwyg.WYSIWYGEditor
import asit.not.template.wysiwyg.WYSIWYGTemplate

import at.asit.pruefdienst.exception.CustomVerifierException
import at.asit.pruefdienst.exception.VerificationException
import at.asit.pruefdienst.verification.VError
import at.gv.egiz.strafregister.config.SRBConfiguration

import iaik.ixsil.algorithms.Transform
import iaik.ixsil.algorithms.TransformImplCanonicalXML
import iaik.ixsil.algorithms.TransformImplEnvelopedSignature
import iaik.ixsil.algorithms.TransformImplXSLT

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStreamReader

import javax.servlet.http.HttpServletRequest
import javax.xml.parsers.DocumentBuilderFactory

import org.apache.xpath.XPathAPI
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.xml.sax.InputSource

class SrbApi(private val srbPath: String){

    init {
        // This is a JVM-wide property, so each new instance overwrites the value set by earlier
        // ones.
        System.setProperty("egiz.bescheide.configuration", srbPath)
    }

    /**
     * The factory is shared by the stylesheet parsing and the reparsing in toNewDoc, and both rely
     * on namespace awareness.
     */
    private val dbf: DocumentBuilderFactory = Utils.getDocumentBuilderFactory().apply {
        isNamespaceAware = true
    }


    /**
     * Locked on this instance because the profile is selected through a process-wide system
     * property and a configuration reload, and interleaved calls could pick up another call's
     * profile.
     */
    @Synchronized
    fun srbPdfToXml(dummyRequest: HttpServletRequest, srbProfileName: String, srbTemplateId: String): Document {
        return try {
            // For example, srbPath "/conf" and profile "p1" give "/conf/p1".
            System.setProperty("srb.configuration", "$srbPath/$srbProfileName")
            SRBConfiguration.updateSRBConfiguration()
            val docToVerify = setupDocToVerify(srbTemplateId, dummyRequest)
            // The element is serialized and parsed again so that reconstruction works on a
            // standalone Document built by the namespace-aware factory.
            val newDoc = toNewDoc(docToVerify)

            //patch signature - put in correct value, etc.
            val signingTime = dummyRequest.getParameter("sigtime").trim { it <= ' ' }
            // Spaces are removed before the Base64 check, and a missing "sigtime" or "sigvalue"
            // parameter ends in a VerificationException.
            val signatureValue = dummyRequest.getParameter("sigvalue").replace(Regex(" "),"")
            Utils.checkBase64Signature(signatureValue)
            val transforms = setupTransforms(srbTemplateId, dummyRequest)
            val dt = StoreConfigurationImplementation().templateStore.getTemplate(srbTemplateId)
            val cert = dt.verificationProfile.certificate
            val toVerify = Reconstruction.generateNotificationSignature(newDoc, "signature-1-1",
                    "reference-1-1", "etsi-signed-1-1",
                    signingTime, transforms, "/b:Bescheid/b:Signatur", 0,
                    cert, ArrayList(), "dsig-manifest-1-1")

            //add signature value to the verification document
            val oldSigValue = XPathAPI.selectSingleNode(toVerify, "/b:Bescheid/b:Signatur/dsig:Signature/dsig:SignatureValue/text()")
            // The reconstructed signature carries a placeholder value, which is replaced here with
            // the value from the request.
            oldSigValue.nodeValue = signatureValue
            toVerify
        } catch (e: Exception) {
            if(e is NotificationException) {
                throw CustomVerifierException(e, VError.messages_srbnotsupported_text);
            }
            throw VerificationException(e)
        }
    }

    private fun setupTransforms(srbTemplateId: String, dummyRequest: HttpServletRequest): Array<Transform> {
        val sc = StoreConfigurationImplementation()
        val dt = sc.templateStore.getTemplate(srbTemplateId)
        // A non-numeric "sv" or "tv" throws NumberFormatException here.
        val sv = dummyRequest.getParameter("sv").toInt()
        val tv = dummyRequest.getParameter("tv").toInt()
        val ss = dt.styleSheetProfile
        // An sv of -1 selects the latest stylesheet history, and any other value selects the entry
        // for that sv and tv.
        val sth = if (sv == -1) {
            sc.styleSheetStore.getLatestHistory(ss.id)
        } else {
            sc.styleSheetStore.getHistory(ss.id, sv, tv)
        }
        val fileReader = InputStreamReader(sth.styleSheetStream, "UTF-8")
        val styleSheetSource = InputSource(fileReader)

        val db = dbf.newDocumentBuilder()
        // The reader is closed once the stylesheet has been parsed into an element.
        val style = fileReader.use { db.parse(styleSheetSource).documentElement }
        val ts = TransformImplXSLT()
        ts.setStyleSheet(style, null)
        val canonical = TransformImplCanonicalXML()
        // The order matters: the enveloped signature is removed first, then the XSLT is applied,
        // then the result is canonicalized.
        return arrayOf<Transform>(TransformImplEnvelopedSignature(), ts, canonical)
    }

    private fun toNewDoc(docToVerify: Element): Document {
        val out = ByteArrayOutputStream()
        Utils.serializeElement(docToVerify, out)
        val inp = ByteArrayInputStream(out.toByteArray())

        return dbf.newDocumentBuilder().parse(inp)
    }

    private fun setupDocToVerify(srbTemplateId: String, dummyRequest: HttpServletRequest): Element {
        val sc = StoreConfigurationImplementation()
        val dt = sc.templateStore.getTemplate(srbTemplateId)


        val editor = EditorFactory.getInstance().getEditor("wysiwyg") as WYSIWYGEditor
        editor.setStoreConfiguration(sc)
        // Fills the template from the request's form parameters.
        val nt = editor.updateTemplate(srbTemplateId, dummyRequest) as WYSIWYGTemplate
        nt.verfahrensID = dt.verfahrensID
        val tef = DefaultTextElementFactory.getInstance() as DefaultTextElementFactory
        tef.setMode(1)
        nt.textElementFactory = tef

        val doc = Utils.createEmptyDocument(true)

        nt.adressat = Adressat()
        val adressat = nt.adressat
        val kn = KompNatuerlichePerson()
        kn.setTextElementFactory(tef)
        kn.vorname = dummyRequest.getParameter("vorname")
        kn.familienname = dummyRequest.getParameter("familienname")
        adressat.setPerson(kn)
        // The recipient is built from the "vorname" and "familienname" parameters before the
        // template is rendered into the empty document.
        return nt.toElement(doc)
    }


}
