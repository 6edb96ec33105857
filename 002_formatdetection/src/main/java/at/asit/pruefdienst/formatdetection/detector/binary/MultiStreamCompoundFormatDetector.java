/*
 * Supplies the eight-byte header that AbstractBinaryFormatDetector matches against the start of
 * the candidate.
 */
package at.asit.pruefdienst.formatdetection.detector.binary;

public class MultiStreamCompoundFormatDetector extends
        AbstractBinaryFormatDetector {
    private static final byte[] HEADER = new byte[] { (byte) 0xD0, (byte) 0xCF,
                                                     0x11, (byte) 0xE0,
                                                     (byte) 0xA1,
                                                     (byte) 0xB1, 0x1A,
                                                     (byte) 0xE1 };

    @Override
    public byte[] provideHeaderIdBytes() {
        return HEADER;
    }

    /**
     * Always returns null, because the prefix match produces no parsed form of the content.
     */
    public Object getProcessedData() {
        return null;
    }

}
