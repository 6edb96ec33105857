// Stand-in for IXSIL's XSLT transform: the stylesheet travels in the signature; the JDK applies it.
package iaik.ixsil.algorithms;

import java.security.GeneralSecurityException;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.spec.XSLTTransformParameterSpec;

import org.w3c.dom.Element;

public class TransformImplXSLT extends Transform {
    private Element styleSheet;

    /**
     * The xsl:stylesheet element. The base URI is not used: a stylesheet inside a signature must be
     * self-contained, since a validator cannot resolve relative imports either.
     */
    public void setStyleSheet(Element styleSheet, String baseURI) {
        this.styleSheet = styleSheet;
    }

    @Override
    public javax.xml.crypto.dsig.Transform toJdkTransform(XMLSignatureFactory factory) throws GeneralSecurityException {
        return factory.newTransform(javax.xml.crypto.dsig.Transform.XSLT,
            new XSLTTransformParameterSpec(new DOMStructure(styleSheet)));
    }
}
