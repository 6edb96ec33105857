/*
 * Finds the public key for checking an XML signature in the signature's KeyInfo. Entries are
 * scanned in document order: the first KeyValue's key, or the key of the first certificate inside
 * an X509Data, is returned, and if there is no KeyInfo or no such entry the selection fails.
 */
package at.asit.pruefdienst.verification.verifyclient.xml;

import java.security.KeyException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Selects the public key that a signature's KeyInfo carries, as a KeyValue or as the key of an
 * X509Data certificate.
 */
public class KeyValueKeySelector extends KeySelector {

  @Override
  public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
      XMLCryptoContext context) throws KeySelectorException {
    if (keyInfo != null) {
      for (Object info : keyInfo.getContent()) {
        try {
          // A KeyValue whose key cannot be read fails the selection with the KeyException as
          // cause, without trying later entries.
          if (info instanceof KeyValue) {
            return result(((KeyValue) info).getPublicKey());
          }
        } catch (KeyException e) {
          throw new KeySelectorException(e);
        }
        // X509Data content other than certificates is skipped.
        if (info instanceof X509Data) {
          for (Object data : ((X509Data) info).getContent()) {
            if (data instanceof X509Certificate) {
              return result(((X509Certificate) data).getPublicKey());
            }
          }
        }
      }
    }
    throw new KeySelectorException("No key found in KeyInfo.");
  }

  /**
   * KeySelectorResult has one method, getKey, so a lambda returning the key suffices.
   */
  private static KeySelectorResult result(PublicKey key) {
    return () -> key;
  }
}
