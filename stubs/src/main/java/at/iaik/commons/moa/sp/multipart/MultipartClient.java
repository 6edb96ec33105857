// Part of the MOA-SP stand-in: what the CMS, ASiC and PDF verification clients share, the trust
// profile, the endpoint (kept, the verification runs in-process) and extended (form) validation.
package at.iaik.commons.moa.sp.multipart;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class MultipartClient {
    private String trustProfileID;
    private String endpointAddress;
    private boolean extendedValidation;
}
