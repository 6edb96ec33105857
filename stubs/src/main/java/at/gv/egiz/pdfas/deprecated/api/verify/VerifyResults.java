// Stand-in for PDF-AS 3's verification results.
package at.gv.egiz.pdfas.deprecated.api.verify;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class VerifyResults {
    private final List<VerifyResult> results;
}
