// Stand-in for PDF-AS 4's PAdESSigner: a PAdES (ETSI.CAdES.detached) signer whose signature value
// comes from MOA-SS.
package at.gv.egiz.pdfas.sigs.pades;

import at.gv.egiz.pdfas.common.exceptions.PdfAsException;
import at.gv.egiz.pdfas.lib.api.sign.IPlainSigner;
import at.gv.egiz.pdfas.moa.MOAConnectorJ17;

public class PAdESSigner implements IPlainSigner {
    private final MOAConnectorJ17 connector;

    public PAdESSigner(MOAConnectorJ17 connector) {
        this.connector = connector;
    }

    @Override
    public byte[] sign(byte[] signedBytes) throws PdfAsException {
        return connector.sign(signedBytes);
    }

    @Override
    public String getPDFFilter() {
        return "Adobe.PPKLite";
    }

    @Override
    public String getPDFSubFilter() {
        return "ETSI.CAdES.detached";
    }
}
