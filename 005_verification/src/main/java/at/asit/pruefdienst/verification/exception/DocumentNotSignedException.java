package at.asit.pruefdienst.verification.exception;

import at.asit.pruefdienst.exception.VerificationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The wrapped exception is kept in its own field, not passed as the Throwable cause, so getCause()
 * does not return it.
 */
public class DocumentNotSignedException extends VerificationException {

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

   @Override
   public String getMessage() {
      String message = super.getMessage();
      // Falls back to the wrapped exception's text only when no message was given, as with the
      // Exception-only constructor.
      if (message == null && exception != null)
         return exception.getMessage();
      else
         return message;
   }

   /** optional note keys for the user */
   private List<String> noteKeyList;

   /**
    * DocumentNotSignedException constructor, use the given message and wrapped
    * exception
    * 
    * @param message
    *           the associated message
    * @param cause
    *           the exception to wrap
    */
   public DocumentNotSignedException(String message, Exception cause) {
      super(message);
      this.exception = cause;
      this.noteKeyList = new ArrayList<>();
   }

   /**
    * DocumentNotSignedException constructor, set the message
    * 
    * @param m
    *           the message
    */
   public DocumentNotSignedException(String m) {
      this(m, null);
   }

   /**
    * DocumentNotSignedException constructor, wrap the given exception only
    * 
    * @param cause
    *           the exception to wrap
    */
   public DocumentNotSignedException(Exception cause) {
      // No message goes to the superclass, so getMessage relies on the wrapped exception.
      this.exception = cause;
      this.noteKeyList = new ArrayList<>();
   }

   /**
    * The no parameter constructor
    */
   public DocumentNotSignedException() {
      this.printStackTrace();
      this.exception = null;
      this.noteKeyList = new ArrayList<>();
   }

   public List<String> getNoteKeyList() {
      // Read-only view; entries are added through addNoteKey only, with duplicates and nulls kept
      // as given.
      return Collections.unmodifiableList(noteKeyList);
   }

   public void addNoteKey(String noteKey) {
      noteKeyList.add(noteKey);
   }

   public String toString() {
      // When an exception is wrapped, its text replaces this exception's own class name and
      // message.
      if (exception != null)
         return exception.toString();
      return super.toString();
   }
}
