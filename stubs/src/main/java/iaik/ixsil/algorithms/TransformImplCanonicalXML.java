// Stand-in for IXSIL's canonical XML transform: Canonical XML 1.0 without comments.
package iaik.ixsil.algorithms;

import java.security.GeneralSecurityException;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

public class TransformImplCanonicalXML extends Transform {

    @Override
    public javax.xml.crypto.dsig.Transform toJdkTransform(XMLSignatureFactory factory) throws GeneralSecurityException {
        return factory.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null);
    }
}
