/*
 * Builds detection results whose German document-type label comes from the injected generator,
 * which is given a DocType that wraps the detector.
 */
package at.asit.pruefdienst.formatdetection

import at.asit.pruefdienst.data.DocType
import at.asit.pruefdienst.data.DocTypeStringGenerator
import java.util.Locale

class FormatDetectorResultFactory(
    private val docTypeStringGenerator: DocTypeStringGenerator
) {

    fun create(_processedData: Any, _detector: FormatDetector): FormatDetectorResult {
        return FormatDetectorResult(
            /* _processedData = */ _processedData,
            /* _detector = */ _detector,
            /* germanDocTypeString = */ docTypeStringGenerator.toDocTypeString(DocType(_detector), Locale.GERMAN)
        )
    }
}
