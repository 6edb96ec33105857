// Stand-in for the IAIK ECC provider: BouncyCastle, registered by IAIK.addAsProvider, serves ECC.
package iaik.security.ecc.provider;

import iaik.security.provider.IAIK;

public class ECCProvider {
    public static void addAsProvider() {
        IAIK.addAsProvider();
    }
}
