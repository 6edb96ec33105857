// Stand-in for IAIK-CMS's SecurityProvider: the process-wide source of the message digests CMS uses.
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityProvider {
    private static SecurityProvider securityProvider = new SecurityProvider();

    public static void setSecurityProvider(SecurityProvider provider) {
        securityProvider = provider;
    }

    public MessageDigest getMessageDigest(AlgorithmID algorithm) throws NoSuchAlgorithmException {
        return algorithm.getMessageDigestInstance();
    }
}
