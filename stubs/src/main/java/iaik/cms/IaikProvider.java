// Stand-in for IAIK-CMS's IaikProvider: the SecurityProvider of the IAIK JCE provider, whose
// stand-in registers BouncyCastle.
package iaik.cms;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class IaikProvider extends SecurityProvider {
    protected String providerName_ = BouncyCastleProvider.PROVIDER_NAME;
}
