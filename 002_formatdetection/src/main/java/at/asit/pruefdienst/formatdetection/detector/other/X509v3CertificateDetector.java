/*
 * Accepts a non-empty byte[] candidate when the IAIK X509Certificate constructor can parse it, and
 * marks that result signed. Other inputs are rejected with a warning before any parsing is tried.
 */
package at.asit.pruefdienst.formatdetection.detector.other;

import at.asit.pruefdienst.formatdetection.FormatDetectorResult;
import at.asit.pruefdienst.formatdetection.detector.AbstractFormatDetector;
import at.iaik.commons.util.MiscUtil;

import iaik.x509.X509Certificate;

import java.security.cert.CertificateException;

import org.apache.log4j.Logger;

public class X509v3CertificateDetector  extends AbstractFormatDetector {

    private static final Logger log = Logger.getLogger(X509v3CertificateDetector.class);

    @Override
    public FormatDetectorResult accept(Object candidate) {
        FormatDetectorResult result = formatDetectorResultFactory.create(candidate, this);
        // A null candidate fails the instanceof test, so the cast and the isNotEmpty call never
        // see null.
        if (!(candidate instanceof byte[]) || !MiscUtil.isNotEmpty((byte[]) candidate)) {
            log.warn("Candidate is empty or not instance of byte[].");
            return result.reject();
        }

        try {
         // This test merely checks if we can parse the candidate object as an X509 certificate
            new X509Certificate((byte[]) candidate);
            log.debug("X509Certificate successfully parsed.");
            return result.setSigned().accept();
        } catch (CertificateException e) {
            log.debug("Unable to parse candidate as X509Certificate.");
        }

        return result.reject();
    }

}
