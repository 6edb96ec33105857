// Stand-in for the IAIK-JCE provider: registers BouncyCastle, which serves the same algorithms,
// with the XML Signature digest URIs as further names of their message digests.
package iaik.security.provider;

import java.security.Security;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class IAIK {
    private static final Map<String, String> XML_DIGEST_URIS = Map.of(
        "http://www.w3.org/2000/09/xmldsig#sha1", "SHA-1",
        "http://www.w3.org/2001/04/xmldsig-more#sha224", "SHA-224",
        "http://www.w3.org/2001/04/xmlenc#sha256", "SHA-256",
        "http://www.w3.org/2001/04/xmldsig-more#sha384", "SHA-384",
        "http://www.w3.org/2001/04/xmlenc#sha512", "SHA-512");

    public static void addAsProvider() {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            BouncyCastleProvider provider = new BouncyCastleProvider();
            XML_DIGEST_URIS.forEach((uri, digest) -> provider.addAlgorithm("Alg.Alias.MessageDigest." + uri, digest));
            Security.addProvider(provider);
        }
    }
}
