// Stand-in for PDF-AS 3's DataSource: a document's bytes.
package at.gv.egiz.pdfas.deprecated.api.io;

public interface DataSource {
    byte[] getAsByteArray();

    String getMimeType();
}
