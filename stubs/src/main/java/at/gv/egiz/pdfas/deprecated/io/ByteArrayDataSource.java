// Stand-in for PDF-AS 3's in-memory DataSource.
package at.gv.egiz.pdfas.deprecated.io;

import at.gv.egiz.pdfas.deprecated.api.io.DataSource;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class ByteArrayDataSource implements DataSource {
    private final byte[] data;
    private final String mimeType;

    @Override
    public byte[] getAsByteArray() {
        return data;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }
}
