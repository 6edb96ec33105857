// Stand-in for IAIK commons' LDAPClientFactory: no directory is configured here, so what it gives
// completes no certificate.
package at.iaik.commons.ldap;

public class LDAPClientFactory {
    private static final LDAPClientFactory INSTANCE = new LDAPClientFactory();

    public static LDAPClientFactory getInstance() {
        return INSTANCE;
    }
}
