// Stand-in for PDF-AS 3's SettingsHelper: the PDF-AS 3 stand-in has no settings, so the verification
// filter keeps PDF-AS's defaults (all signature kinds, any update blocks).
package at.gv.egiz.pdfas.deprecated.framework.config;

import at.gv.egiz.pdfas.deprecated.framework.vfilter.VerificationFilterParameters;

public class SettingsHelper {
    public static VerificationFilterParameters readVerificationFilterParametersFromSettings() {
        return new VerificationFilterParameters(false, false);
    }
}
