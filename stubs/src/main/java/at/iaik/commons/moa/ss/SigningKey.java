// Part of the MOA-SS stand-in (the signature creation server): the key group a key identifier names,
// a PKCS#12 file moa/keys/<key identifier>.p12 on the classpath (password "testpass"). The test key
// KG_test ships in stubs/; its CA is in the trust profile "test".
package at.iaik.commons.moa.ss;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class SigningKey {
    private static final char[] PASSWORD = "testpass".toCharArray();

    private final PrivateKey privateKey;
    private final X509Certificate certificate;

    public SigningKey(String keyIdentifier) {
        try (InputStream in = SigningKey.class.getClassLoader().getResourceAsStream("moa/keys/" + keyIdentifier + ".p12")) {
            if (in == null) {
                throw new IllegalArgumentException("Unknown key identifier \"" + keyIdentifier + "\".");
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD);
            String alias = keyStore.aliases().nextElement();
            privateKey = (PrivateKey) keyStore.getKey(alias, PASSWORD);
            certificate = (X509Certificate) keyStore.getCertificate(alias);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Cannot load key \"" + keyIdentifier + "\".", e);
        }
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }
}
