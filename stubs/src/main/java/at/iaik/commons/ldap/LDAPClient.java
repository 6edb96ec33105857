// Stand-in for IAIK commons' LDAP client: a plain stand-in with no directory behind it.
package at.iaik.commons.ldap;

public class LDAPClient {
}
