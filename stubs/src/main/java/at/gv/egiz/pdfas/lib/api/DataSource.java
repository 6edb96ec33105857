// Stand-in for PDF-AS 4's DataSource.
package at.gv.egiz.pdfas.lib.api;

public interface DataSource {
    byte[] getByteData();
}
