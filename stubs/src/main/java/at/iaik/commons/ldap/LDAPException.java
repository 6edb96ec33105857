// Stand-in for IAIK commons' LDAPException.
package at.iaik.commons.ldap;

public class LDAPException extends Exception {
}
