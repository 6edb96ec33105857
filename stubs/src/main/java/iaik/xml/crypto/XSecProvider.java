// Stand-in for the IAIK XSECT provider: the JDK's own XML Digital Signature provider serves
// XMLDSig, so only the crypto provider behind it is registered.
package iaik.xml.crypto;

import iaik.security.provider.IAIK;

public class XSecProvider {
    public static void addAsProvider(boolean addAlgorithmProviders) {
        if (addAlgorithmProviders) {
            IAIK.addAsProvider();
        }
    }
}
