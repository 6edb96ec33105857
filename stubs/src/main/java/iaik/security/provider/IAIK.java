// Stand-in for the IAIK-JCE provider: registers BouncyCastle, which serves the same algorithms.
package iaik.security.provider;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class IAIK {
    public static void addAsProvider() {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
