/*
 * Runs one signature verification for a detected document type and returns the resulting
 * VerificationRecord. verify chooses attached or detached mode and wraps the matching VerifyClient
 * call in a function. verifyPrivate looks up the client by docType.id, times the call, then
 * enriches the record through private extension functions in a fixed order. On a
 * VerificationException, the error is logged against a fresh record and rethrown.
 */
package at.asit.pruefdienst.verification.service

import at.asit.pruefdienst.config.JConfigMapper
import at.asit.pruefdienst.exception.VerificationException
import at.asit.pruefdienst.formatdetection.FormatDetectorResult
import at.asit.pruefdienst.verification.VerificationRecord
import at.asit.pruefdienst.verification.VerificationRecordFactory
import at.asit.pruefdienst.verification.filter.VerifyFilterConfigurationException
import at.asit.pruefdienst.verification.filter.VerifyFilterFactory
import at.asit.pruefdienst.verification.verifyclient.VerifyClient
import at.asit.pruefdienst.verification.verifyclient.VerifyClientFactory
import at.iaik.commons.util.CryptUtil
import org.apache.commons.lang3.time.StopWatch
import org.apache.log4j.Logger

class VerificationService(private val svLogger : SVLogger,
                          private val jConfigMapper: JConfigMapper,
                          private val vRecordFactory: VerificationRecordFactory,
                          private val verifyClientFactory: VerifyClientFactory,
                          private val verifyFilterFactory: VerifyFilterFactory) {

    fun verify(documentWithSignatureBytes: ByteArray,
               docType: FormatDetectorResult,
               fileName: String? = null,
               documentsWithoutSignature: List<ByteArray>? = null): VerificationRecord {
        // Null and an empty list both mean attached mode; only a non-empty list selects the
        // detached call.
        val isDetached = documentsWithoutSignature?.isNotEmpty() ?: false

        // Checked before any client lookup, so this case logs no statistic line.
        if (isDetached && !jConfigMapper.isDetachedSignatureEnabled) {
            throw VerificationException("Support for detached signatures is not enabled")
        }

        // A null file name yields an empty map, not an entry holding null.
        val userData = fileName?.let { mapOf("fileName" to fileName) } ?: emptyMap()

        val f: (VerifyClient) -> VerificationRecord = { verifyClient: VerifyClient ->
                if (isDetached) {
                    verifyClient.verify(documentWithSignatureBytes, documentsWithoutSignature, userData)
                } else {
                    verifyClient.verify(documentWithSignatureBytes, userData)
                }
            }

        // fileName is assigned only after verifyPrivate returns, i.e. after it has already logged
        // the record.
        return verifyPrivate(documentWithSignatureBytes, docType, f)
            .apply { fileName?.let { this.fileName = fileName } }
    }

    private fun verifyPrivate(documentWithSignatureBytes: ByteArray,
                              docType: FormatDetectorResult,
                              f: (verifyClient: VerifyClient) -> VerificationRecord
    ) : VerificationRecord {

        LOG.debug("Verification service invoked for file type \"" + docType.id + "\"...")

        val sw = StopWatch()
        sw.start()

        // create VerificationRecord
        val record = try {
            // Both the client lookup and the client call sit inside the try, so a
            // VerificationException from either lands in the catch.
            f(verifyClientFactory.getInstance(docType.id))
        } catch (e: VerificationException) {
            // The failed run still gets a record with size, hash and elapsed time, built only for
            // the error log; it is then discarded and the original exception rethrown.
            vRecordFactory.create()
                .populate(documentWithSignatureBytes, docType)
                .stopTimer(sw)
                .apply { LOG.error(svLogger.toErrorLogStatement(this, e)) }
            throw e
        }

        // Order matters here. Filters run after certificate annotations are set. The timer stops
        // after filtering, so verificationDurationTime includes filter time. updateSubResults runs
        // last, on the filtered record.
        record.populate(documentWithSignatureBytes, docType)
            .setCertificateAnnotations()
            .applyFilters(docType)
            .stopTimer(sw)
            .updateSubResults()

        LOG.debug("Verification completed within " + record.verificationDurationTime + "ms. "
                + "Detection completed within " + record.detectionDurationTime
                + "ms.")
        LOG.debug("Verification Record = $record")
        LOG_STAT.info(svLogger.toLogStatement(record))
        return record
    }

    private fun VerificationRecord.populate(documentWithSignatureBytes: ByteArray,
                                            docType: FormatDetectorResult): VerificationRecord {
        this.fileSize = documentWithSignatureBytes.size
        this.fileType = docType
        // The configured digest algorithm hashes the whole signed document and is also stored by
        // name beside the hash.
        this.fileHash = CryptUtil.calcHash(documentWithSignatureBytes, jConfigMapper.getGeneralConfiguration("messagedigest.algorithm"))
        this.fileHashAlgorithm = jConfigMapper.getGeneralConfiguration("messagedigest.algorithm")
        this.detectionDurationTime = docType.detectionDurationTime

        return this
    }

    /**
     * StopWatch.getTime gives milliseconds from start to stop; stopping an already stopped watch
     * throws in commons-lang3.
     */
    private fun VerificationRecord.stopTimer(sw: StopWatch): VerificationRecord {
        sw.stop()
        this.verificationDurationTime = sw.getTime()

        return this
    }

    /**
     * Each result's annotation is replaced by whatever the configuration returns for its issuer
     * name.
     */
    private fun VerificationRecord.setCertificateAnnotations(): VerificationRecord {
        this.signatureVerificationResults.forEach { r ->
            val annotation = jConfigMapper.getCertificateAnnotation(r.issuerName)
            r.certificateAnnotation = annotation
        }

        return this
    }

    /**
     * A VerifyFilterConfigurationException from creating or applying the filters is rethrown
     * wrapped as a VerificationException. Filters run in list order, each changing this record in
     * place.
     */
    private fun VerificationRecord.applyFilters(docType: FormatDetectorResult): VerificationRecord {
        return try {
            val verifyFilters = verifyFilterFactory.create(docType.id)
            verifyFilters.forEach { verifyFilter ->
                verifyFilter.applyFilter(this)
            }
            this
        } catch (vfce: VerifyFilterConfigurationException) {
            throw VerificationException(vfce)
        }
    }

    companion object {
        private val LOG = Logger.getLogger(VerificationService::class.java)
        /**
         * Statistic lines use a separately named logger, apart from this class's debug and error
         * output.
         */
        private val LOG_STAT = Logger.getLogger("at.asit.pruefdienst.verification.service.VerificationServiceStatistic")
    }
}
