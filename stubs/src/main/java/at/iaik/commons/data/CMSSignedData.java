// Stand-in for IAIK commons' CMSSignedData: a CMS signature with the data it signs.
package at.iaik.commons.data;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class CMSSignedData {
    private final byte[] cmsSignature;
    private final byte[] dataObject;
}
