// Stand-in for PDF-AS 3's NoSignatureHolder: a signature the analysis found but cannot verify,
// identified by its kind.
package at.knowcenter.wag.deprecated.egov.egiz.pdf;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class NoSignatureHolder {
    private final int kind;

    public NoSignatureHolder(int kind) {
        this.kind = kind;
    }
}
