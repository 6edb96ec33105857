/*
 * Points the inherited PDF text check at demo_profile.properties for its matching rules and uses
 * the simple class name as the friendly name.
 */
package at.asit.pruefdienst.formatdetection.detector.srbpdf;

public class DemoPDFStrafRegBeschFormatDetector extends AbstractStrafRegBeschFormatDetector {

    @Override
    public String getProfileFileName() {
        return "demo_profile.properties";
    }

    @Override
    public String getFriendlyName() {
        return this.getClass().getSimpleName();
    }

}
