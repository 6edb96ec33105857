/*
 * Builds a ready-to-use VerificationService from the given i18n, configuration and document-type
 * string generator. Some collaborators are shared. The same SignatureVerificationResultFactory
 * goes into both the VerificationRecordFactory and the verify-client dependencies. The same
 * VerificationRecordFactory reaches both the verify clients and the returned service.
 */
package at.asit.pruefdienst.verification.service

import asit.moa.client.ClientFactory
import at.asit.pruefdienst.config.JConfigMapper
import at.asit.pruefdienst.data.DocTypeStringGenerator
import at.asit.pruefdienst.i18n.I18n
import at.asit.pruefdienst.verification.SignatureVerificationResultFactory
import at.asit.pruefdienst.verification.SignatureVerificationResultToXml
import at.asit.pruefdienst.verification.VerificationRecordFactory
import at.asit.pruefdienst.verification.filter.VerifyFilterFactory
import at.asit.pruefdienst.verification.profile.MoaSpConnectionFactory
import at.asit.pruefdienst.verification.verifyclient.VerifyClientDependencies
import at.asit.pruefdienst.verification.verifyclient.VerifyClientFactory
import at.asit.pruefdienst.verification.verifyclient.pdf.AdobePdfFilters
import at.asit.pruefdienst.verification.verifyclient.pdf.PdfAs3Factory
import at.asit.pruefdienst.verification.verifyclient.srbpdf.SrbApi
import at.asit.pruefdienst.verification.verifyclient.xml.XmlDsigReferenceFactory
import at.gv.egiz.pdfas.deprecated.PdfAsFactory
import at.iaik.commons.util.MiscUtil
import java.io.File

/**
 * Reads the PDF-AS and SRB "resource.path" entries and the PDF-AS signed-data source at
 * construction time, not per verification, so jConfig must already hold them when this runs.
 */
fun initVerificationService(i18n: I18n, jConfig: JConfigMapper, docTypeStringGenerator: DocTypeStringGenerator) : VerificationService {

    /** Verifyservice */
    val svLogger = SVLogger(i18n)

    /** Verificationrecord */
    val sigVerResXmlFac = SignatureVerificationResultToXml.Factory(i18n)
    val svrFactory = SignatureVerificationResultFactory(jConfig)
    // One record factory for the whole service, fed by the same result factory the verify clients
    // receive.
    val vRecordFactory = VerificationRecordFactory(i18n, docTypeStringGenerator, sigVerResXmlFac, svrFactory)

    /** VerifyClients */
    val adobePdfFilters = AdobePdfFilters(jConfig)
    // PDF-AS is created eagerly: the configured path goes through MiscUtil.removeSucceedingSlash
    // before becoming a File, and an exception thrown there propagates out of this function.
    val verifyClientFactory = VerifyClientFactory(
        jConfig, VerifyClientDependencies(
            vRecordFactory,
            svrFactory,
            MoaSpConnectionFactory(ClientFactory::getVerifySignatureClient, jConfig),
            adobePdfFilters,
            PdfAsFactory.createPdfAs(
                File(
                    MiscUtil.removeSucceedingSlash(
                        jConfig.getPDFASConfiguration("resource.path")
                    )
                )
            ),
            PdfAs3Factory(jConfig.pdfAsSignedDataSource),
            SrbApi(jConfig.getSRBConfiguration("resource.path")),
            XmlDsigReferenceFactory()
        )
    )

    /** Verifyfilters */
    val verifyFilterFactory = VerifyFilterFactory(jConfig)

    // The filter factory is handed over unused here; the service asks it for filters per document
    // type on each verification.
    return VerificationService(svLogger, jConfig, vRecordFactory, verifyClientFactory, verifyFilterFactory)
}
