/*
 * Unchecked exception for detection failures. A cause given to a constructor is kept in its own
 * field and returned by getException rather than passed to the superclass. The no-argument
 * constructor prints a stack trace when created.
 */
package at.asit.pruefdienst.formatdetection.service;

public class FormatDetectionServiceException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  private Exception exception = null;

  public Exception getException() {
    return this.exception;
  }

  public FormatDetectionServiceException(final String message, final Exception exception) {
    super(message);
    this.exception = exception;
  }

  public FormatDetectionServiceException(final String message) {
    super(message);
  }

  public FormatDetectionServiceException(final Exception exception) {
    super();
    this.exception = exception;
  }

  public FormatDetectionServiceException() {
    printStackTrace();
  }
}
