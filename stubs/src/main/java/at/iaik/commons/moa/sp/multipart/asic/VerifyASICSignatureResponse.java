// Stand-in for MOA-SP's result of an ASiC container's verification: one result per signature.
package at.iaik.commons.moa.sp.multipart.asic;

import asit.moa.client.verify.ASICXMLSignatureResultImpl;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class VerifyASICSignatureResponse {
    private final List<ASICCMSSignatureResult> asicCMSSignatureResult = new ArrayList<>();
    private final List<ASICXMLSignatureResultImpl> asicXMLSignatureResult = new ArrayList<>();
}
