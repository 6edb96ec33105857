// Stand-in for MOA-SP's result of one CAdES signature in an ASiC container.
package at.iaik.commons.moa.sp.multipart.asic;

import at.iaik.commons.moa.sp.multipart.FormCheckResult;
import at.iaik.commons.moa.sp.multipart.SignatureCheckResult;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ASICCMSSignatureResult extends SignatureCheckResult {
    private Date signatureDate;
    private FormCheckResult cAdESFormCheckResult;
    private List<String> signedFiles;
}
