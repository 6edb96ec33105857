/*
 * Points the inherited PDF text check at profile2011.properties for its matching rules and uses
 * the simple class name as the friendly name.
 */
package at.asit.pruefdienst.formatdetection.detector.srbpdf;

public class PDFStrafRegBesch2011FormatDetector extends AbstractStrafRegBeschFormatDetector {

    @Override
    public String getProfileFileName() {
        return "profile2011.properties";
    }

    @Override
    public String getFriendlyName() {
        return this.getClass().getSimpleName();
    }

}
