package at.asit.pruefdienst.verification.verifyclient.pdf

import at.asit.pruefdienst.config.SignedDataSource
import at.gv.egiz.pdfas.deprecated.api.analyze.AnalyzeResult
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyAfterAnalysisParameters

/**
 * Helper class to create PdfAs3 parameter objects with given default parameters
 * from configuration.
 * @param signedDataSource source of signed data
 */
class PdfAs3Factory(private val signedDataSource: SignedDataSource) {

    /**
     * Creates parameters that should have identical defaults for analyze calls.
     */
    fun createVerifyAfterAnalysisParameters(analyzeResult_: AnalyzeResult) : VerifyAfterAnalysisParameters{
        // A new parameter object is built on every call, so callers never share one.
        return VerifyAfterAnalysisParameters().apply {
            setAnalyzeResult(analyzeResult_)
            // Hash input data is requested only when the signed data source is MOA.
            returnHashInputData = signedDataSource == SignedDataSource.MOA
            signatureDevice = "moa"
            verificationTime = null
        }
    }
}
