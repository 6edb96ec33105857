/*
 * Recognises a format by a fixed byte prefix. accept compares the first bytes of a byte[]
 * candidate with the array that each subclass returns from provideHeaderIdBytes, and accepts only
 * on an exact match. Null input, other types and data shorter than the header are all rejected.
 */
package at.asit.pruefdienst.formatdetection.detector.binary;

import at.asit.pruefdienst.formatdetection.FormatDetectorResult;
import at.asit.pruefdienst.formatdetection.detector.AbstractFormatDetector;

import java.util.Arrays;

import org.apache.log4j.Logger;

public abstract class AbstractBinaryFormatDetector extends
        AbstractFormatDetector {
    private static final Logger log = Logger
            .getLogger(AbstractBinaryFormatDetector.class);

    @Override
    public FormatDetectorResult accept(Object candidate) {
        FormatDetectorResult result = formatDetectorResultFactory.create(candidate, this);
        if ((candidate != null) && (candidate instanceof byte[])) {
            byte[] header = provideHeaderIdBytes();
            byte[] documentData = (byte[]) candidate;
            // Data shorter than the header cannot match and is rejected without a warning, as when
            // a 3-byte array meets a 4-byte header. A zero-length header would accept any byte
            // array.
            if (documentData.length >= header.length) {
                byte[] documentHeader = new byte[header.length];
                System.arraycopy(documentData, 0, documentHeader, 0,
                        documentHeader.length);
                if (Arrays.equals(documentHeader, header)) {
                    return result.accept();
                }
            }
        } else {
            log.warn("Candidate is null or not instance of byte[].");
        }

        return result.reject();
    }

    /**
     * Returns the magic bytes for the specific type.
     * 
     * @return the magic bytes
     */
    public abstract byte[] provideHeaderIdBytes();
}
