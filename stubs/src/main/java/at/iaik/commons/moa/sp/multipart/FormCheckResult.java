// Stand-in for MOA-SP's form check result: the highest signature profile (e.g. XAdES, CAdES, PAdES
// baseline level) that the signature fulfils.
package at.iaik.commons.moa.sp.multipart;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class FormCheckResult {
    private String highestFulfilledProfile;
}
