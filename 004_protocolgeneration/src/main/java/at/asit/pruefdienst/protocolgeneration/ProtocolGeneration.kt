/*
 * Turns a verification record into a PDF protocol and, when configured, signs it with PDF-AS. The
 * constructor reads all configuration once, loads the FOP stylesheet and checks the FOP user
 * config file. It throws IllegalArgumentException if either of them cannot be used.
 * generateProtocol serializes the record to XML for a locale, fills i18n keys into the stylesheet
 * text, renders a PDF through PDFUtil and passes the result to sign when signing is on. sign wraps
 * the PDF in PDF-AS sign parameters and returns the signed bytes collected in memory.
 */
package at.asit.pruefdienst.protocolgeneration

import at.asit.pruefdienst.config.JConfigMapper
import at.asit.pruefdienst.verification.VerificationRecord
import at.gv.egiz.pdfas.common.exceptions.PdfAsException
import at.gv.egiz.pdfas.lib.api.ByteArrayDataSource
import at.gv.egiz.pdfas.lib.api.PdfAs
import at.gv.egiz.pdfas.lib.api.PdfAsFactory
import at.gv.egiz.pdfas.lib.api.sign.IPlainSigner
import at.gv.egiz.pdfas.moa.MOAConnectorJ17
import at.gv.egiz.pdfas.sigs.pades.PAdESSigner
import at.iaik.commons.util.CacheUtil
import at.iaik.commons.util.MiscUtil
import at.iaik.commons.util.PDFException
import at.iaik.commons.util.PDFUtil
import at.iaik.commons.util.XMLUtil

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.UnsupportedEncodingException
import java.util.Locale

import org.slf4j.LoggerFactory

/**
 * Interface to the library that creates the verification protocol and signs it with PDF-AS.
 *
 *
 * Whether the protocol is signed can be configured via config file.
 */
class ProtocolGeneration(
    private val jConfigMapper: JConfigMapper,
    private val interpolateI18nKeys: (String, Locale) -> String
) {
    /**
     * Configured PDF-AS resource path with any trailing slash removed.
     */
    private val pdfasPath: String
    /**
     * Created once from the resource path; its configuration feeds both the sign parameters and
     * the default MOA connector.
     */
    private var pdfas: PdfAs
    private val xsltFopPath: String
    private val xsltFop: ByteArray?
    private val userConfigPath: String
    private val userConfig: File
    private val signProtocol: Boolean
    private val signatureProfileId: String?

    init {
        pdfasPath = MiscUtil.removeSucceedingSlash(
            jConfigMapper.getPDFASConfiguration("resource.path")
        )
        pdfas = PdfAsFactory.createPdfAs(File(pdfasPath))
        xsltFopPath =
            jConfigMapper.getReportTemplateConfiguration("stylesheet.fop")
        xsltFop = CacheUtil.getFileDataInstance(xsltFopPath)
        userConfigPath =
            jConfigMapper.getReportTemplateConfiguration("userconfig.fop")
        userConfig = File(userConfigPath)
        signProtocol = jConfigMapper.getPDFASBooleanConfiguration("sign.report")
        signatureProfileId = jConfigMapper.getPDFASConfiguration("signature.type")
        // A null stylesheet and an empty one are both rejected, so the later xsltFop!! in
        // generateProtocol cannot fail.
        if (xsltFop == null || xsltFop.isEmpty()) {
            throw IllegalArgumentException("FOP Stylesheet at '$xsltFopPath' could not be loaded.")
        }
        // Only existence and readability are checked here; the file itself is handed to PDFUtil on
        // every render.
        if (!(userConfig.exists() && userConfig.canRead())) {
            throw IllegalArgumentException("User config '$userConfigPath' not readable.")
        }
        // System.setProperty changes the setting for the whole JVM, so it affects all Xerces
        // parsing in the process.
        if (signProtocol) {
            // Selects Xerces' grammar-caching parser configuration.
            System.setProperty(
                "org.apache.xerces.xni.parser.XMLParserConfiguration",
                "org.apache.xerces.parsers.XMLGrammarCachingConfiguration"
            )
        }
    }

    /**
     * @param plainSigner Signer to use. If null, a PAdESSigner backed by MOA is used (as default).
     */
    @Synchronized
    @Throws(UnsupportedEncodingException::class, PDFException::class, PdfAsException::class)
    fun generateProtocol(
        record: VerificationRecord,
        locale: Locale,
        plainSigner: IPlainSigner? = null
    ): ByteArray {
        // When debug logging is on, the record is serialized an extra time just for the
        // pretty-printed log output.
        if (LOG.isDebugEnabled) {
            LOG.debug("Generating protocol for Locale \"$locale\".")
            LOG.debug("Protocol[xml] = " + XMLUtil.prettyPrintXML(record.toXMLString(locale), "UTF-8"))
        }
        val recordXml = record.toXMLString(locale).toByteArray(Charsets.UTF_8)
        // Translation runs on every call because the locale differs per call; the cached
        // stylesheet bytes stay untranslated.
        val translatedXsltFOP =
            interpolateI18nKeys(String(xsltFop!!, Charsets.UTF_8), locale).toByteArray(Charsets.UTF_8)
        val protocol = PDFUtil.toPDF(
            recordXml, translatedXsltFOP, userConfig, ACCESSIBILITY
        )
        LOG.debug("Protocol (PDF) successfully created.")
        // The config mapper is asked for "sign.report" again here instead of using the
        // signProtocol value captured in init.
        return if (jConfigMapper.getPDFASBooleanConfiguration("sign.report")) {
            sign(protocol, locale, plainSigner)
        } else {
            LOG.info("Skipping report signature.")
            protocol
        }
    }

    private fun sign(protocol: ByteArray, locale: Locale, plainSigner: IPlainSigner?): ByteArray {
        try {
            // The signed PDF is written to this in-memory stream and returned as its byte array.
            val baos = ByteArrayOutputStream()
            val params = PdfAsFactory.createSignParameter(
                pdfas.configuration,
                ByteArrayDataSource(protocol),
                baos
            )
            // The profile id also goes through i18n interpolation, so the chosen profile can
            // depend on the locale.
            params.signatureProfileId = interpolateI18nKeys(signatureProfileId!!, locale)
            params.plainSigner = plainSigner ?: PAdESSigner(MOAConnectorJ17(pdfas.configuration))
            pdfas.sign(params)
            return baos.toByteArray()
        } catch (e: Exception) {
            LOG.error("Could not create signature: ", e)
            throw PDFException(e)
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(ProtocolGeneration::class.java)
        /**
         * Passed to PDFUtil.toPDF on every render.
         */
        private const val ACCESSIBILITY = true
    }
}
