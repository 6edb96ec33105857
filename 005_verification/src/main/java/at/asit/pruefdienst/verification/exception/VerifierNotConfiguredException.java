package at.asit.pruefdienst.verification.exception;

/**
 * Unchecked; the wrapped exception lives only in its own field, and getCause() is never set from
 * it.
 */
public class VerifierNotConfiguredException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   /** The wrapped exception */
   private Exception exception;

   /**
    * get the exception
    * 
    * @return the exception
    */
   public Exception getException() {
      return this.exception;
   }

   /**
    * VerifierNotConfiguredException constructor, use the given message and
    * wrapped exception
    * 
    * @param message
    *           the associated message
    * @param cause
    *           the exception to wrap
    */
   public VerifierNotConfiguredException(String message, Exception cause) {
      super(message);
      this.exception = cause;
   }

   /**
    * VerifierNotConfiguredException constructor, set the message
    * 
    * @param m
    *           the message
    */
   public VerifierNotConfiguredException(String m) {
      super(m);
   }

   /**
    * VerifierNotConfiguredException constructor, wrap the given exception only
    * 
    * @param cause
    *           the exception to wrap
    */
   public VerifierNotConfiguredException(Exception cause) {
      // Message stays null here and getMessage is not overridden, so only getException carries
      // information.
      this.exception = cause;
   }

   /**
    * The no parameter constructor
    */
   public VerifierNotConfiguredException() {
      this.printStackTrace();
   }
}
