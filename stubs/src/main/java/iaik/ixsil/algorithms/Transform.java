// Stand-in for IXSIL's Transform: one dsig:Transform of a reference, done by the JDK's XML Signature API.
package iaik.ixsil.algorithms;

import java.security.GeneralSecurityException;

import javax.xml.crypto.dsig.XMLSignatureFactory;

public abstract class Transform {

    /** The JDK transform that does this step when the JDK signs or validates the reference. */
    public abstract javax.xml.crypto.dsig.Transform toJdkTransform(XMLSignatureFactory factory)
        throws GeneralSecurityException;
}
