// Stand-in for PDF-AS 3's signed data of a verified signature.
package at.gv.egiz.pdfas.deprecated.api.verify;

public interface SignedData {
    byte[] getAsByteArray();

    String getMimeType();
}
