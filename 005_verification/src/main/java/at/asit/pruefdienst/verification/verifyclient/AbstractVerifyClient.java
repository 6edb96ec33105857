/*
 * Base for the verify clients: it holds the dependencies that subclasses read through the deps
 * field, and it offers helpers that turn the untyped candidate given to verify into a DOM
 * document, an X.509 certificate, raw bytes or PDF bytes. setVerifyClientDependencies must run
 * before any subclass verify call, because those calls dereference deps. Each helper either
 * returns the converted value or throws VerificationException, so callers need no further type
 * checks.
 */
package at.asit.pruefdienst.verification.verifyclient;

import at.asit.pruefdienst.exception.VerificationException;
import at.iaik.commons.util.PDFUtil;
import at.iaik.commons.util.XMLException;
import at.iaik.commons.util.XMLUtil;

import iaik.x509.X509Certificate;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Abstract class to implement the verification method.
 *
 */
public abstract class AbstractVerifyClient implements VerifyClient {
  private static final Logger log = Logger.getLogger(AbstractVerifyClient.class);

  /**
   * Shared with subclasses; stays null until setVerifyClientDependencies succeeds.
   */
  protected VerifyClientDependencies deps;

  public void setVerifyClientDependencies(VerifyClientDependencies dependencies) {
    // A dependencies object without a verify client factory is rejected before it is stored, so an
    // earlier value is kept. A null argument fails here with a NullPointerException.
    if (dependencies.getVerifyClientFactory() == null) {
      throw new IllegalArgumentException("VerifyClientFactory is missing.");
    }
    deps = dependencies;
  }

  protected Document assertCandidateIsDocument(Object candidate) throws VerificationException {
    Document doc;
    // Raw bytes are accepted as a fallback and parsed; a parse failure surfaces as a
    // VerificationException wrapping the XMLException.
    if (candidate instanceof byte[]) {
      log.debug(
          "Candidate should be of type " + Document.class.getName() + " and not of type byte[].");
      try {
        doc = XMLUtil.parseXML((byte[]) candidate);
      } catch (XMLException e) {
        throw new VerificationException(e);
      }
    } else if (candidate instanceof Document) {
      doc = (Document) candidate;
    } else {
      throw new VerificationException(
          "Candidate object has to be of type " + Document.class.getName() + ".");
    }
    return doc;
  }

  protected X509Certificate assertCandidateIsX509Certificate(Object candidate)
      throws VerificationException {
    X509Certificate cert = null;
    if (candidate instanceof byte[]) {
      log.debug("Candidate should be of type " + X509Certificate.class.getName()
          + " and not of type byte[].");
      try {
        // Any failure to decode the bytes as a certificate is wrapped, so callers only ever see
        // VerificationException.
        cert = new X509Certificate((byte[]) candidate);
      } catch (Exception e) {
        throw new VerificationException(e);
      }
    } else if (candidate instanceof X509Certificate) {
      cert = (X509Certificate) candidate;
    } else {
      throw new VerificationException(
          "Candidate object has to be of type " + X509Certificate.class.getName() + ".");
    }
    return cert;
  }

  protected byte[] assertCandidateIsByteArray(Object candidate) throws VerificationException {
    byte[] byteArray = null;
    if (candidate instanceof byte[]) {
      byteArray = (byte[]) candidate;
    } else {
      throw new VerificationException("Candidate object has to be of type byte[].");
    }
    return byteArray;
  }

  protected byte[] assertCandidateIsPDF(Object candidate) throws VerificationException {
    byte[] byteArray = null;
    if (candidate instanceof byte[]) {
      byteArray = (byte[]) candidate;
      // Only byte arrays reach this content check; PDFUtil.isPDF decides whether the bytes count
      // as PDF.
      if (!PDFUtil.isPDF(byteArray)) {
        throw new VerificationException("Candidate object has to be of type pdf.");
      }
    } else {
      throw new VerificationException("Candidate object has to be of type byte[].");
    }
    return byteArray;
  }


}
