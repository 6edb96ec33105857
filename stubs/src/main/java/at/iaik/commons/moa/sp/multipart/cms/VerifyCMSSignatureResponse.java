// Stand-in for MOA-SP's result of a CMS signature verification.
package at.iaik.commons.moa.sp.multipart.cms;

import at.iaik.commons.moa.sp.multipart.FormCheckResult;
import at.iaik.commons.moa.sp.multipart.SignatureCheckResult;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class VerifyCMSSignatureResponse extends SignatureCheckResult {
    private FormCheckResult cAdESFormCheckResult;
}
