/*
 * Marks the factory's result accepted without reading the candidate; unlike
 * AlwaysAcceptFormatDetector, it never calls setSigned.
 */
package at.asit.pruefdienst.formatdetection.detector.other;

import at.asit.pruefdienst.formatdetection.FormatDetectorResult;
import at.asit.pruefdienst.formatdetection.detector.AbstractFormatDetector;

/**
 * Detector that accepts any candidate object.
 */
public class UnknownFormatDetector extends AbstractFormatDetector {

    @Override
    public FormatDetectorResult accept(Object candidate) {
        return formatDetectorResultFactory.create(candidate, this).accept();
    }

}
