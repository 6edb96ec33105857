/*
 * Defines a DSS trusted certificate source whose trust check rejects every certificate it is asked
 * about, logging each at trace level.
 */
package at.asit.pruefdienst.verification.dss.truststore;

import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.x509.CommonTrustedCertificateSource;

import lombok.extern.slf4j.Slf4j;

/**
 * Trusted certificate source that never trusts any certificate.
 */
@Slf4j
public class EmptyDssTrustStore extends CommonTrustedCertificateSource {
    private static final long serialVersionUID = 7018637921739875771L;

    @Override
    public boolean isTrusted(CertificateToken certificateToken) {
        log.trace("Check trust of certificate: {}", certificateToken.toString());
        // Returns false whatever the input, including for certificates added to the inherited
        // source, because the stored set is never consulted.
        return false;
    }
}
