/*
 * Unchecked exception for any failure to load, validate or interpret the format detection
 * configuration, optionally carrying the underlying cause.
 */
package at.asit.pruefdienst.formatdetection.service;

public class FormatDetectionConfigurationException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public FormatDetectionConfigurationException(final String message, final Exception exception) {
    super(message, exception);
  }

  public FormatDetectionConfigurationException(final String message) {
    super(message);
  }
}
