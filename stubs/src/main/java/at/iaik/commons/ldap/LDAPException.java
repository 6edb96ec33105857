// Stand-in for IAIK commons' LDAPException: a failed directory look-up.
package at.iaik.commons.ldap;

public class LDAPException extends Exception {
    public LDAPException(String message) {
        super(message);
    }
}
