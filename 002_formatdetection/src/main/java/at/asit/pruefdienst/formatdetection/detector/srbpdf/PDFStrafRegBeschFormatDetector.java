/*
 * Points the inherited PDF text check at profile.properties for its matching rules and uses the
 * simple class name as the friendly name.
 */
package at.asit.pruefdienst.formatdetection.detector.srbpdf;

public class PDFStrafRegBeschFormatDetector extends AbstractStrafRegBeschFormatDetector {

    @Override
    public String getProfileFileName() {
        return "profile.properties";
    }

	@Override
	public String getFriendlyName() {
		return this.getClass().getSimpleName();
	}
    
}
