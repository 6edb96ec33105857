/*
 * Runs a document through the configured detector tree and returns the most specific result. The
 * root accepts the bytes first. detectFormatRecursively then walks down by taking, at each level,
 * the first child that accepts the previous result's processed data, and collects the path in a
 * deque. The last result gets the elapsed time and a media type derived from the ids along the
 * whole path.
 */
package at.asit.pruefdienst.formatdetection.service;

import at.asit.pruefdienst.formatdetection.FormatDetector;
import at.asit.pruefdienst.formatdetection.FormatDetectorResult;

import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.time.StopWatch;

@Slf4j
public final class FormatDetectionService {
  private final FormatDetector rootFormatDetector;

  protected FormatDetectionService(final FormatDetector rootFormatDetector) {
    this.rootFormatDetector = rootFormatDetector;
  }

  /**
   * Null or empty input fails at once; any exception is logged at info level and rethrown
   * unchanged.
   */
  public FormatDetectorResult detectFormat(final byte[] documentData) {

    try {
      if (null == documentData || documentData.length == 0) {
        throw new FormatDetectionServiceException("Provided document is null or empty.");
      }

      final StopWatch sw = new StopWatch();
      sw.start();
      // The root result is the starting point even when the root does not accept the data.
      final FormatDetectorResult dummyResult = rootFormatDetector.accept(documentData);
      final Deque<FormatDetectorResult> resultDeque = detectFormatRecursively(rootFormatDetector, dummyResult);
      sw.stop();
      final FormatDetectorResult result = resultDeque.getLast();
      result.setDetectionDurationTime(sw.getTime());

      if (log.isDebugEnabled()) {
        final StringBuffer buffer = new StringBuffer();
        final StringBuffer indent = new StringBuffer();
        buffer.append("Result of document detection:\n");
        final Iterator<FormatDetectorResult> it = resultDeque.iterator();
        while (it.hasNext()) {
          // Each further step is indented one more space and prefixed with "-> ", so three results
          // print as A, " -> B", "  -> C".
          buffer.append(indent).append((indent.length() != 0) ? "-> " : "").append(it.next().getGermanDocTypeString());
          if (it.hasNext()) {
            buffer.append("\n");
            indent.append(" ");
          }
        }
        log.debug("detectHistory:" + buffer.toString());
      }

      final Collection<String> formatIds = resultDeque.stream()
          .map(fdr -> fdr.getId())
          .collect(Collectors.toList());
      result.setMimeType(FormatIds2MediaType.toMediaType(formatIds));
      return result;
    } catch (Exception e) {
      log.info("Error during form-detection", e);
      throw e;
    }
  }

  /**
   * Returns the path from result down to the deepest accepting descendant. Only the first
   * accepting child is followed and later siblings are not tried; when no child accepts, the deque
   * holds just result.
   */
  private Deque<FormatDetectorResult> detectFormatRecursively(final FormatDetector detector,
      final FormatDetectorResult result) {
    for (final FormatDetector child : detector.getChildren()) {
      final FormatDetectorResult childResult = child.accept(result.getProcessedData());
      if (childResult.isAccepted()) {
        final Deque<FormatDetectorResult> deque = detectFormatRecursively(child, childResult);
        deque.addFirst(result);
        return deque;
      }
    }

    final Deque<FormatDetectorResult> singleQueue = new LinkedList<>();
    singleQueue.add(result);
    return singleQueue;
  }
}
