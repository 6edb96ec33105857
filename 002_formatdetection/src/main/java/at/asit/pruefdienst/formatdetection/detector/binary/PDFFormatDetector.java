/*
 * Supplies a fixed five-byte header for AbstractBinaryFormatDetector's prefix match and adds no
 * other behaviour.
 */
package at.asit.pruefdienst.formatdetection.detector.binary;

public class PDFFormatDetector extends AbstractBinaryFormatDetector {
    private static final byte[] HEADER = new byte[] { 0x25, 0x50, 0x44, 0x46,
                                                     0x2D };

    @Override
    public byte[] provideHeaderIdBytes() {
        return HEADER;
    }

}
