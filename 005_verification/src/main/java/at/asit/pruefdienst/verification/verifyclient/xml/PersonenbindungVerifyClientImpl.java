/*
 * Takes the signing time of a Personenbindung from the IssueInstant attribute of the document's
 * root element; the signature node is not consulted.
 */
package at.asit.pruefdienst.verification.verifyclient.xml;

import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;

import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * VerifyClient implementation for "Personenbindung"
 */
public class PersonenbindungVerifyClientImpl extends XMLVerifyClientImpl {
  private static final Logger log = Logger
      .getLogger(PersonenbindungVerifyClientImpl.class);

  @Override
  public Date getSigningTime(Document doc, Node signatureNode) {
    Element rootElement = doc.getDocumentElement();
    Date result = null;

    try {
      // DOM returns an empty string for a missing attribute, which the emptiness check treats as
      // no time.
      String dateValue = rootElement.getAttribute("IssueInstant");
      if (MiscUtil.isNotEmpty(dateValue)) {
        log.debug("IssueInstant found: \"" + dateValue + "\".");
        result = DateTimeUtil.parseXMLDateTimeString(dateValue);
      }
    } catch (ParseException e) {
      // An unparsable IssueInstant is logged at debug level and yields null.
      log.debug(e.getMessage());
    }

    return result;
  }
}
