// Stand-in for the MOA-SP client's result of one XAdES signature in an ASiC container.
package asit.moa.client.verify;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ASICXMLSignatureResultImpl extends VerifyResult {
    private Date signingTime;
    private List<String> signedFiles;
}
