/*
 * Accepts a byte[] candidate when the IAIK SignedData parser can read it and it is not in explicit
 * mode. The result is marked signed when the data carries at least one signer info. Parse
 * exceptions, explicit-mode data and non-byte[] input are all rejected, and only the explicit case
 * is logged.
 */
package at.asit.pruefdienst.formatdetection.detector.other;

import at.asit.pruefdienst.formatdetection.FormatDetectorResult;
import at.asit.pruefdienst.formatdetection.detector.AbstractFormatDetector;

import iaik.cms.SignedData;

import java.io.ByteArrayInputStream;

import org.apache.log4j.Logger;

public class CMSFormatDetector extends AbstractFormatDetector {
    private static final Logger log = Logger
            .getLogger(CMSFormatDetector.class);

    @Override
    public FormatDetectorResult accept(Object candidate) {
        FormatDetectorResult result = formatDetectorResultFactory.create(candidate, this);
        if ((candidate != null) && (candidate instanceof byte[])) {
            SignedData signedData = null;
            try {
                signedData = new SignedData(new ByteArrayInputStream(
                        (byte[]) candidate));
                // This check runs before the signer count, so explicit-mode data is rejected even
                // when it has signers.
                if (signedData.getMode() == SignedData.EXPLICIT) {
                    log.info("Explicit mode not supported.");
                    return result.reject();
                }
            } catch (Exception e) {
                return result.reject();
            }

            result.setSigned(signedData.getSignerInfos().length != 0);
            return result.accept();
        }

        return result.reject();
    }

}
