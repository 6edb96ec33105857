package at.asit.pruefdienst.verification.verifyclient;

import at.asit.pruefdienst.exception.VerificationException;
import at.asit.pruefdienst.verification.VerificationRecord;

import java.util.List;
import java.util.Map;

/**
 * Interface to define the Verify action.
 *
 */
public interface VerifyClient {
  /**
   * Verifies the specified document.
   * 
   * @param candidate The document to be verified.
   * @param userData The userData can transport additional arguments which then are used for the
   *        verification process.
   * @return The structure containing the verification result.
   * @throws VerificationException Any signal that a problem occurred at the verification process.
   */
  public VerificationRecord verify(Object candidate, Map<String, Object> userData)
      throws VerificationException;

  /**
   * Verifies the specified detached data.
   *
   * @param signature The document to be verified.
   * @param detachedData The detached data to be verified.
   * @param userData The userData can transport additional arguments which then are used for the
   *        verification process.
   * @return The structure containing the verification result.
   * @throws VerificationException Any signal that a problem occurred at the verification process.
   */
  public VerificationRecord verify(Object signature, List<byte[]> detachedData,
      Map<String, Object> userData) throws VerificationException;
}
