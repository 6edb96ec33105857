// Stand-in for IXSIL's enveloped-signature transform: drops the signature from the signed document.
package iaik.ixsil.algorithms;

import java.security.GeneralSecurityException;

import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

public class TransformImplEnvelopedSignature extends Transform {

    @Override
    public javax.xml.crypto.dsig.Transform toJdkTransform(XMLSignatureFactory factory) throws GeneralSecurityException {
        return factory.newTransform(javax.xml.crypto.dsig.Transform.ENVELOPED, (TransformParameterSpec) null);
    }
}
