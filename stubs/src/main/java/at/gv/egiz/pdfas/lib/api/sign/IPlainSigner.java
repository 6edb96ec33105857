// Stand-in for PDF-AS 4's IPlainSigner: gives the signature value (a CMS signature) of the signed
// bytes of the PDF.
package at.gv.egiz.pdfas.lib.api.sign;

import at.gv.egiz.pdfas.common.exceptions.PdfAsException;

public interface IPlainSigner {
    byte[] sign(byte[] signedBytes) throws PdfAsException;

    String getPDFFilter();

    String getPDFSubFilter();
}
