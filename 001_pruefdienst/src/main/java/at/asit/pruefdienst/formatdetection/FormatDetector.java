/*
 * Detectors judge parse input through accept, describe themselves by names, id and version, and
 * list child detectors.
 */
package at.asit.pruefdienst.formatdetection;

import java.util.List;

public interface FormatDetector {
	FormatDetectorResult accept(Object parseInput);
	
	String getFullName();
	String getShortName();
	String getId();

	List<FormatDetector> getChildren();
	
	String getVersion(); 
}
