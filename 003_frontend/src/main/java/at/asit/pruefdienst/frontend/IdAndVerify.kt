/*
 * Detects the format of a signed document, then passes it to the verification service, and turns
 * every outcome into a result4k Success or Failure instead of a thrown exception. A failure in
 * format detection becomes FORMAT_DETECTION_FAILED. A format reported as unsigned returns
 * FILE_NOT_SIGNED without any logging. Exceptions from verification are sorted by type into VError
 * codes, and each one is logged with its i18n key before it is returned.
 */
package at.asit.pruefdienst.frontend

import at.asit.pruefdienst.exception.CustomVerifierException
import at.asit.pruefdienst.exception.VerificationException
import at.asit.pruefdienst.formatdetection.FormatDetectorResult
import at.asit.pruefdienst.frontend.gui.ExceptionLogger
import at.asit.pruefdienst.verification.VError
import at.asit.pruefdienst.verification.VerificationRecord
import at.asit.pruefdienst.verification.exception.DetachedSignatureNotSupportedVerificationException
import at.asit.pruefdienst.verification.exception.DocumentNotSignedException
import at.asit.pruefdienst.verification.service.VerificationService
import dev.forkhandles.result4k.Failure
import dev.forkhandles.result4k.Result
import dev.forkhandles.result4k.Success

@Suppress("TooGenericExceptionCaught")
fun idAndVerify(
    input: VerificationInput,
    detectFormat : (ByteArray) -> FormatDetectorResult,
    vService : VerificationService,
    log: ExceptionLogger
): Result<VerificationRecord, VError> {
    // Builds the Failure and logs the exception under the error's i18n key as a side effect, so
    // each exception-driven exit is logged exactly once.
    fun logAndFail(ex: Exception, error: VError) = Failure(error).also {
        log.logException(ex, error.i18nKey)
    }

    val format =
        try {
            detectFormat(input.documentWithSignatureBytes)
        } catch (e: Exception) {
            return logAndFail(e, VError.FORMAT_DETECTION_FAILED)
        }
    log.log.debug("Detected Format: $format")
    // Only an explicit false stops here; any other value lets verification run.
    if (format.isSigned == false) {
        return Failure(VError.FILE_NOT_SIGNED)
    }
    return try {
        val verificationRecord = vService.verify(
            input.documentWithSignatureBytes,
            format,
            input.nonBlankDocumentFileName,
            input.documentsWithoutSignature
        )
        Success(verificationRecord)
    } catch (e: Exception) {
        // Branches are tested top to bottom, so an exception matching several conditions gets the
        // first matching code; anything unmatched becomes VERIFICATION_FAILED.
        when {
            e is DocumentNotSignedException ->
                logAndFail(e, VError.FILE_NOT_SIGNED)
            e is CustomVerifierException ->
                logAndFail(e, e.vError)
            e is DetachedSignatureNotSupportedVerificationException ->
                logAndFail(e, VError.DETACHED_SIG_TYPE_UNSUPPORTED)
            e is VerificationException && e.isAsic0017() ->
                logAndFail(e, VError.verification_result_asic_same_file_twice)
            else ->
                logAndFail(e, VError.VERIFICATION_FAILED)
        }
    }
}

/**
 * True only when the message contains the text "asic.0017"; a null message gives false.
 */
private fun VerificationException.isAsic0017() = this.message?.contains("asic.0017") ?: false
