// Stand-in for IAIK-JCE's V3Extension: base of the decoded certificate extensions.
package iaik.x509;

public abstract class V3Extension {
}
