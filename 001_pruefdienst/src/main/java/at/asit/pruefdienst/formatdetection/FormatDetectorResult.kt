/*
 * Holds one detector's verdict on a piece of processed data. The accept, reject and setSigned
 * methods change the flags in place and return the same instance, so calls can be chained.
 */
package at.asit.pruefdienst.formatdetection

import org.springframework.http.MediaType

data class FormatDetectorResult(
    @Transient var processedData: Any,
    val id: String = "",
    val fullName: String? = null,
    val shortName: String? = null,
    val version: String? = null,
    val germanDocTypeString: String = "",
    var isAccepted: Boolean = false,
    var isSigned: Boolean = false,
    var detectionDurationTime: Long = 0,
    var mimeType: MediaType = MediaType.APPLICATION_OCTET_STREAM
) {

    /**
     * Copies the detector's identity into the result. The result stays unaccepted until accept is
     * called.
     */
    constructor(_processedData: Any, _detector: FormatDetector, germanDocTypeString: String = "") : this(_processedData, _detector.getId(), _detector.getFullName(), _detector.getShortName(), _detector.getVersion(), germanDocTypeString)

    fun reject(): FormatDetectorResult {
        isAccepted = false
        return this
    }

    fun accept(): FormatDetectorResult {
        isAccepted = true
        return this
    }

    fun setSigned(): FormatDetectorResult {
        isSigned = true
        return this
    }
}
