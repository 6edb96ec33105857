// Stand-in for PDF-AS 3's in-memory PDF data source.
package at.gv.egiz.pdfas.deprecated.impl.input;

public class ByteArrayPdfDataSourceImpl {
    private final byte[] data;

    public ByteArrayPdfDataSourceImpl(byte[] data) {
        this.data = data;
    }

    public byte[] getAsByteArray() {
        return data;
    }
}
