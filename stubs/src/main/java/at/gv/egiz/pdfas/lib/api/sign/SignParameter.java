// Stand-in for PDF-AS 4's SignParameter: what to sign, with which profile and signer, and where
// the signed PDF goes.
package at.gv.egiz.pdfas.lib.api.sign;

import at.gv.egiz.pdfas.lib.api.Configuration;
import at.gv.egiz.pdfas.lib.api.DataSource;

import java.io.OutputStream;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@RequiredArgsConstructor
public class SignParameter {
    private final Configuration configuration;
    private final DataSource dataSource;
    private final OutputStream output;
    private String signatureProfileId;
    private IPlainSigner plainSigner;
}
