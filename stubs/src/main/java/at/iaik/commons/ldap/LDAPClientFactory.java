// Stand-in for IAIK commons' LDAPClientFactory: there is no directory, the client finds nothing.
package at.iaik.commons.ldap;

public class LDAPClientFactory {
    public static LDAPClient getInstance() {
        return new LDAPClient();
    }
}
