/*
 * Supplies a four-byte header for AbstractBinaryFormatDetector's prefix match and reports no
 * processed data.
 */
package at.asit.pruefdienst.formatdetection.detector.binary;

public class ZIPFormatDetector extends AbstractBinaryFormatDetector {
    private static final byte[] HEADER = new byte[] { 0x50, 0x4B, 0x03, 0x04 };

    @Override
    public byte[] provideHeaderIdBytes() {
        return HEADER;
    }

    public Object getProcessedData() {
        return null;
    }

}
