/*
 * Walks every signature result of a verification record and attaches one annotation saying whether
 * an official signature applies, chosen from that result's official signature status; results are
 * changed in place and nothing is returned.
 */
package at.asit.pruefdienst.verification.filter;

import at.asit.pruefdienst.exception.VerificationException;
import at.asit.pruefdienst.verification.SignatureAnnotation;
import at.asit.pruefdienst.verification.SignatureVerificationResult;
import at.asit.pruefdienst.verification.VerificationRecord;

import org.apache.log4j.Logger;

public class OfficialSignatureFilter {

   private final Logger log = Logger.getLogger(OfficialSignatureFilter.class);

   
   public void applyFilter(VerificationRecord verificationRecord) throws VerificationException {
      log.debug("Applying filter for official signature annotations.");
      for (SignatureVerificationResult sv : verificationRecord.getSignatureVerificationResults()) {
         // A null status makes this switch throw a NullPointerException, which ends the loop with
         // earlier results already annotated.
         switch (sv.getOfficialSignatureStatus()) {
         case CONFIRMED:
            sv.addSignatureAnnotation(SignatureAnnotation.OFFICIAL_SIGNATURE_APPLICABLE);
            break;
         case NOT_TRUSTED:
            sv.addSignatureAnnotation(SignatureAnnotation.OFFICIAL_SIGNATURE_NOT_APPLICABLE_BECAUSE_NOT_TRUSTED);
            break;
         case NOT_MAPPED:
            sv.addSignatureAnnotation(SignatureAnnotation.OFFICIAL_SIGNATURE_NOT_APPLICABLE_BECAUSE_NOT_MAPPED);
            break;
         case NOT_MAPPED_AND_NOT_TRUSTED:
            sv.addSignatureAnnotation(SignatureAnnotation.OFFICIAL_SIGNATURE_NOT_APPLICABLE_BECAUSE_NOT_MAPPED_AND_NOT_TRUSTED);
            break;
         // Any status other than these four leaves the result without an official signature
         // annotation.
         default:
            // no signature annotation is added
            break;
         }
      }

   }

}
