/*
 * Accepts a byte[] candidate when CMSUtil.isMime reports MIME content, and then asks
 * CMSUtil.isSignedSMime whether it is signed. Exceptions from either call are logged and not
 * passed on.
 */
package at.asit.pruefdienst.formatdetection.detector.other;

import at.asit.pruefdienst.formatdetection.FormatDetectorResult;
import at.asit.pruefdienst.formatdetection.detector.AbstractFormatDetector;
import at.iaik.commons.util.CMSUtil;
import at.iaik.commons.util.CMSUtilException;

import java.io.IOException;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;

public class MimeFormatDetector extends AbstractFormatDetector {

    private static final Logger log = Logger.getLogger(MimeFormatDetector.class);

    @Override
    public FormatDetectorResult accept(Object candidate) {
        FormatDetectorResult result = formatDetectorResultFactory.create(candidate, this);
        if ((candidate != null) && (candidate instanceof byte[])) {
            boolean isMime = false;
            try {
                isMime = CMSUtil.isMime((byte[]) candidate);
                if (isMime) {
                    result.setSigned(CMSUtil.isSignedSMime((byte[]) candidate));
                }
            } catch (MessagingException e) {
                log.error(e);
            } catch (IOException e) {
                log.error(e);
            } catch (CMSUtilException e) {
                log.error(e);
            }
            // Acceptance rests on isMime alone. If isMime threw, the flag stays false and the
            // result is rejected. If isSignedSMime threw after isMime returned true, the result is
            // still accepted and the signed flag is left untouched.
            result.setAccepted(isMime);
            return result;
        }
        return result.reject();
    }
}
