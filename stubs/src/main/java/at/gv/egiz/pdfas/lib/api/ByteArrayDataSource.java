// Stand-in for PDF-AS 4's ByteArrayDataSource.
package at.gv.egiz.pdfas.lib.api;

public class ByteArrayDataSource implements DataSource {
    private final byte[] data;

    public ByteArrayDataSource(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] getByteData() {
        return data;
    }
}
