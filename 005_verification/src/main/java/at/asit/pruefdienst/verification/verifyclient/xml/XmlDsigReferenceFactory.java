/*
 * Builds a javax.xml.crypto Reference that carries only a URI, used for href targets found in
 * transforms. Every other accessor returns null, feature queries return false and validate returns
 * false, so callers needing a digest method or digest value find none.
 */
package at.asit.pruefdienst.verification.verifyclient.xml;

import java.io.InputStream;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

public class XmlDsigReferenceFactory{

  /**
   * The given value becomes the URI unchanged; a null value gives a reference whose getURI returns
   * null.
   */
  public Reference createReference(final String nodeValue) {
    return new Reference(){

      @Override
      public boolean isFeatureSupported(String feature) {
        return false;
      }

      @Override
      public String getURI() {
        return nodeValue;
      }

      @Override
      public String getType() {
        return null;
      }

      @Override
      public boolean validate(XMLValidateContext validateContext) throws XMLSignatureException {
        return false;
      }

      @Override
      public List getTransforms() {
        return null;
      }

      @Override
      public String getId() {
        return null;
      }

      @Override
      public byte[] getDigestValue() {
        return null;
      }

      @Override
      public DigestMethod getDigestMethod() {
        return null;
      }

      @Override
      public InputStream getDigestInputStream() {
        return null;
      }

      @Override
      public Data getDereferencedData() {
        return null;
      }

      @Override
      public byte[] getCalculatedDigestValue() {
        return null;
      }};
  }

}
