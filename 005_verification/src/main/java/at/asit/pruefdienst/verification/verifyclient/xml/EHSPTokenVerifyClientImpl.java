/*
 * Finds the signing time of an eHSP token signature for the XML verify client it extends. An
 * etsi:SigningTime on the signature node takes precedence. Only when none is found is the time
 * rebuilt from the token's Issued Date and optional Issued Time. Verification is left to the
 * superclass unchanged.
 */
package at.asit.pruefdienst.verification.verifyclient.xml;

import at.asit.pruefdienst.exception.VerificationException;
import at.asit.pruefdienst.verification.VerificationRecord;
import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.parser.ISO8601DateTimeParser;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.XMLUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * VerifyClient implementation for eHSP tokens
 */
public class EHSPTokenVerifyClientImpl extends XMLVerifyClientImpl {

	/**
	 * Bound to the prefix ehsp for the Issued XPath queries; a token in another namespace yields
	 * no matches and so no fallback time.
	 */
	private static final String EHSP_NS_URI = "http://www.ehvd.at/namespace/ehsp-token/20060316#";
	private static final Logger log = Logger.getLogger(EHSPTokenVerifyClientImpl.class);

	@Override
	public Date getSigningTime(Document doc, Node signatureNode) {
		Date signingTime = XMLUtil.getETSISigningTimeFromSignaturNode(signatureNode, true);

		if (signingTime == null) {
			NamespaceContextImpl ns = new NamespaceContextImpl("ehsp", EHSP_NS_URI);

			// parse Date and Time from ehsp content
			NodeList nodes = XMLUtil.evaluateXPathExpression(doc, ns,
					"/ehsp:eHSP-Token/ehsp:Issued/ehsp:Date/text()");

			if (nodes.getLength() > 0) {
				Node node = nodes.item(0);
				// Only the first match is used, and only if it is a text node.
				if (node.getNodeType() == Node.TEXT_NODE) {
					Date date = null;
					Date time = null;
					String issuedDate = node.getTextContent();
					try {
						// Accepts a full date, a year-month or a bare year.
						date = ISO8601DateTimeParser.parse(issuedDate, true, new ISO8601DateTimeParser.Type[] { ISO8601DateTimeParser.Type.date,
								ISO8601DateTimeParser.Type.gYearMonth, ISO8601DateTimeParser.Type.gYear });

						// Time is read only after Date has parsed. If Time then fails to parse,
						// date stays set and is still merged below with time left null.
						nodes = XMLUtil.evaluateXPathExpression(doc, ns, "/ehsp:eHSP-Token/ehsp:Issued/ehsp:Time/text()");
						if (nodes.getLength() > 0) {
							node = nodes.item(0);
							if (node.getNodeType() == Node.TEXT_NODE) {
								String issuedTime = node.getTextContent();
								time = ISO8601DateTimeParser.parseTime(issuedTime, true);
							}
						}
					} catch (ParseException e) {
						// Parse errors are logged rather than thrown, so a bad Issued value leaves
						// the result null or date-only.
						log.error(e);
					}

					if (date != null) {
						signingTime = DateTimeUtil.mergeDateTime(date, time);
					}
				}
			}

			if (signingTime != null) {
				log.debug("Signing time found via Issued tag: " + DateTimeUtil.formatUTCDateTimeString(signingTime));
			}
		} else {
			log.debug("etsi:SigningTime found: " + DateTimeUtil.formatUTCDateTimeString(signingTime));
		}

		// Null tells the caller that neither source gave a time.
		if (signingTime == null) {
			log.debug("Unable to get signing time.");
		}
		return signingTime;
	}

	@Override
	public VerificationRecord verify(Object candidate, Map<String,Object> userData) throws VerificationException {
		return super.verify(candidate, userData);
	}
}
