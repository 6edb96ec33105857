/*
 * Runs the same prefix comparison as the binary detectors, with the same four header bytes as
 * ZIPFormatDetector, but builds its result differently. Once a byte[] candidate is at least as
 * long as the header, the match outcome goes to setAccepted and the result is marked signed
 * whether or not it matched.
 */
package at.asit.pruefdienst.formatdetection.detector.other;

import at.asit.pruefdienst.formatdetection.FormatDetectorResult;
import at.asit.pruefdienst.formatdetection.detector.AbstractFormatDetector;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class ASICFormatDetector extends AbstractFormatDetector {

    private static final Logger log = Logger.getLogger(ASICFormatDetector.class);

    private static final byte[] HEADER = new byte[] { 0x50, 0x4B, 0x03, 0x04 };

    @Override
    public FormatDetectorResult accept(Object candidate) {
        FormatDetectorResult result = formatDetectorResultFactory.create(candidate, this);
        if ((candidate != null) && (candidate instanceof byte[])) {
            byte[] header = provideHeaderIdBytes();
            byte[] documentData = (byte[]) candidate;
            // Shorter arrays skip both setAccepted and setSigned and end in reject, with nothing
            // logged.
            if (documentData.length >= header.length) {
                byte[] documentHeader = new byte[header.length];
                System.arraycopy(documentData, 0, documentHeader, 0,
                        documentHeader.length);

                result.setAccepted(Arrays.equals(documentHeader, header));
                return result.setSigned();
            }
        } else {
            log.warn("Candidate is null or not instance of byte[].");
        }
        return result.reject();
    }

    public byte[] provideHeaderIdBytes() {
        return HEADER;
    }

}
