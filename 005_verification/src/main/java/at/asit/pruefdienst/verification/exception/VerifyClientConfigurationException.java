package at.asit.pruefdienst.verification.exception;

/**
 * Exception to signal errors in the configuration of the verify client
 * 
 */
public class VerifyClientConfigurationException extends RuntimeException {

   /**
    * serial version uid
    */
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
    * VerifyClientConfigurationException constructor, use the given message and
    * wrapped exception
    * 
    * @param message
    *           the associated message
    * @param cause
    *           the exception to wrap
    */
   public VerifyClientConfigurationException(String message, Exception cause) {
      // Only the field holds the cause; the superclass gets the message alone, so getCause() stays
      // null.
      super(message);
      this.exception = cause;
   }

   /**
    * VerifyClientConfigurationException constructor, set the message
    * 
    * @param m
    *           the message
    */
   public VerifyClientConfigurationException(String m) {
      super(m);
   }

   /**
    * VerifyClientConfigurationException constructor, wrap the given exception
    * only
    * 
    * @param cause
    *           the exception to wrap
    */
   public VerifyClientConfigurationException(Exception cause) {
      // Message and Throwable cause both stay null; the wrapped exception is reachable only
      // through getException.
      this.exception = cause;
   }

   /**
    * The no parameter constructor
    */
   public VerifyClientConfigurationException() {
      this.printStackTrace();
   }
}
