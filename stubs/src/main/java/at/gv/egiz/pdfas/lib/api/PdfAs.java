// Stand-in for PDF-AS 4's PdfAs.
package at.gv.egiz.pdfas.lib.api;

import at.gv.egiz.pdfas.common.exceptions.PdfAsException;
import at.gv.egiz.pdfas.lib.api.sign.SignParameter;

public interface PdfAs {
    Configuration getConfiguration();

    /**
     * Returns nothing in this stub, unlike PDF-AS 4, whose sign returns a SignResult.
     */
    void sign(SignParameter parameter) throws PdfAsException;
}
