/*
 * For any candidate, null included, returns a result marked signed and accepted, without looking
 * at the candidate's type or content.
 */
package at.asit.pruefdienst.formatdetection.detector.other;

import at.asit.pruefdienst.formatdetection.FormatDetectorResult;
import at.asit.pruefdienst.formatdetection.detector.AbstractFormatDetector;

public class AlwaysAcceptFormatDetector extends AbstractFormatDetector {

    @Override
    public FormatDetectorResult accept(Object candidate) {
        return formatDetectorResultFactory.create(candidate, this).setSigned().accept();
    }

}
