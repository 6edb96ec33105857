// Stand-in for MOA-SP's result of one PDF signature's verification.
package at.iaik.commons.moa.sp.multipart.pdf;

import at.iaik.commons.moa.sp.multipart.FormCheckResult;
import at.iaik.commons.moa.sp.multipart.SignatureCheckResult;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PDFSignatureResult extends SignatureCheckResult {
    private Date signatureDate;
    private FormCheckResult padesFormCheckResult;
    /** The signature dictionary's /ByteRange as "a,b,c,d". */
    private String signatureByteRange;
    private boolean signatureCoversFullPDF;
    private String signatureAlgorithm;
    private int extendedCertificateCheckMajorCode;
    private int extendedCertificateCheckMinorCode;
}
