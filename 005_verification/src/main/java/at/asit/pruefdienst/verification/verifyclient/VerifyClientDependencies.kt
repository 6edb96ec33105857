package at.asit.pruefdienst.verification.verifyclient

import at.asit.pruefdienst.verification.SignatureVerificationResultFactory
import at.asit.pruefdienst.verification.VerificationRecordFactory
import at.asit.pruefdienst.verification.profile.MoaSpConnectionFactory
import at.asit.pruefdienst.verification.verifyclient.pdf.AdobePdfFilters
import at.asit.pruefdienst.verification.verifyclient.pdf.PdfAs3Factory
import at.asit.pruefdienst.verification.verifyclient.srbpdf.SrbApi
import at.asit.pruefdienst.verification.verifyclient.xml.XmlDsigReferenceFactory
import at.gv.egiz.pdfas.deprecated.api.PdfAs

/**
 * Bundles the dependencies handed to VerifyClients.
 */
data class VerifyClientDependencies(
        val vRecordFactory: VerificationRecordFactory,
        val svrFactory: SignatureVerificationResultFactory,
        val moaSpConnectionFactory: MoaSpConnectionFactory,
        val adobePdfFilters: AdobePdfFilters,
        val pdfAs3Api: PdfAs,
        val pdfAs3Factory: PdfAs3Factory,
        val srbApi: SrbApi,
        val xmlDsigReferenceFactory: XmlDsigReferenceFactory,
        val pdf2Text: (ByteArray) -> String = { at.asit.pruefdienst.verification.verifyclient.srbpdf.pdf2Text(it) },
        val verifyClientFactory: VerifyClientFactory? = null // This is a circular dependency. Handle with care.
)
