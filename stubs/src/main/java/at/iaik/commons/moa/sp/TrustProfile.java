// Part of the MOA-SP stand-in: the certificate check against a trust profile. A trust profile is the
// classpath folder moa/trustprofiles/<id>/ with its trusted certificates in certificates.pem.
// Check codes as MOA-SP gives them: 0 = valid, 1 = no chain to a trusted certificate, 2 = a
// certificate of the chain is not valid at the verification date.
package at.iaik.commons.moa.sp;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TrustProfile {
    public static final int VALID = 0;
    public static final int NOT_TRUSTED = 1;
    public static final int NOT_VALID_AT_DATE = 2;

    private static final String PUBLIC_AUTHORITY_OID = "1.2.40.0.10.1.1.1";

    private static final Map<String, List<X509Certificate>> PROFILES = new ConcurrentHashMap<>();

    /** The trusted certificates of the profile; none for an unknown profile. */
    public static List<X509Certificate> getTrustedCertificates(String trustProfileId) {
        return PROFILES.computeIfAbsent(String.valueOf(trustProfileId), TrustProfile::load);
    }

    private static List<X509Certificate> load(String trustProfileId) {
        List<X509Certificate> trusted = new ArrayList<>();
        try (InputStream in = TrustProfile.class.getClassLoader()
            .getResourceAsStream("moa/trustprofiles/" + trustProfileId + "/certificates.pem")) {
            if (in != null) {
                Collection<? extends java.security.cert.Certificate> certificates =
                    CertificateFactory.getInstance("X.509").generateCertificates(in);
                certificates.forEach(c -> trusted.add((X509Certificate) c));
            }
        } catch (IOException | CertificateException e) {
            throw new IllegalStateException("Cannot read trust profile " + trustProfileId, e);
        }
        return trusted;
    }

    /**
     * Checks the certificate: it must be trusted itself or be issued (signature checked) by a
     * trusted certificate, and it and that certificate must be valid at the date.
     */
    public static int check(String trustProfileId, X509Certificate certificate, Date date) {
        for (X509Certificate anchor : getTrustedCertificates(trustProfileId)) {
            if (anchor.equals(certificate) || isIssuedBy(certificate, anchor)) {
                return isValidAt(certificate, date) && isValidAt(anchor, date) ? VALID : NOT_VALID_AT_DATE;
            }
        }
        return NOT_TRUSTED;
    }

    /** Whether the certificate carries the e-government OID of an administrative authority. */
    public static boolean isPublicAuthority(X509Certificate certificate) {
        return certificate.getNonCriticalExtensionOIDs() != null
            && certificate.getNonCriticalExtensionOIDs().contains(PUBLIC_AUTHORITY_OID);
    }

    private static boolean isIssuedBy(X509Certificate certificate, X509Certificate issuer) {
        if (!certificate.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
            return false;
        }
        try {
            certificate.verify(issuer.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isValidAt(X509Certificate certificate, Date date) {
        try {
            certificate.checkValidity(date);
            return true;
        } catch (CertificateException e) {
            return false;
        }
    }
}
