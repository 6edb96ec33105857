// Stand-in for PDF-AS 3's PdfAS entry point: text extraction with PDFBox.
package at.knowcenter.wag.deprecated.egov.egiz;

import at.gv.egiz.pdfas.deprecated.impl.input.ByteArrayPdfDataSourceImpl;
import at.knowcenter.wag.deprecated.egov.egiz.exceptions.PresentableException;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

public class PdfAS {
    /** PDF-AS error code for a document that cannot be read. */
    public static final int ERROR_CODE_DOCUMENT = 201;

    /** The document's text with each run of white space reduced to one space. */
    public static String extractNormalizedTextTextual(ByteArrayPdfDataSourceImpl pdf) throws PresentableException {
        try (PDDocument document = PDDocument.load(pdf.getAsByteArray())) {
            return new PDFTextStripper().getText(document).replaceAll("\\s+", " ").trim();
        } catch (IOException e) {
            throw new PresentableException(ERROR_CODE_DOCUMENT, e);
        }
    }
}
