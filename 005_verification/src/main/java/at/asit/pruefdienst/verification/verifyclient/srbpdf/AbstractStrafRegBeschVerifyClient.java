/*
 * Verifies a signed criminal record certificate given as PDF bytes by rebuilding its XML form and
 * passing that to the XML verify client. verify extracts the PDF text, checks it against a
 * properties profile chosen by the subclass, reads the values printed after fixed labels and packs
 * them into request parameters. Those parameters, the profile's config.file property and the
 * subclass template id go to srbPdfToXml, and the resulting Document is verified. Subclasses
 * supply only the profile file, template id and URL label.
 */
package at.asit.pruefdienst.verification.verifyclient.srbpdf;

import at.asit.pruefdienst.data.Profile;
import at.asit.pruefdienst.data.ProfileEntry;
import at.asit.pruefdienst.exception.CustomVerifierException;
import at.asit.pruefdienst.exception.VerificationException;
import at.asit.pruefdienst.verification.VError;
import at.asit.pruefdienst.verification.VerificationRecord;
import at.asit.pruefdienst.verification.exception.DetachedSignatureNotSupportedVerificationException;
import at.asit.pruefdienst.verification.verifyclient.AbstractVerifyClient;
import at.iaik.commons.util.MiscUtil;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

public abstract class AbstractStrafRegBeschVerifyClient extends AbstractVerifyClient {

	/**
	 * Fixed label texts used to find profile entries; the value printed after each label is read
	 * as that entry's variable text.
	 */
	private static final String LABEL_GESCHLECHT = "Geschlecht";
	private static final String LABEL_BEZUG = "BEZUG: SB INTERNET";
	private static final String LABEL_VORNAME = "Vorname(n)";
	private static final String LABEL_NACHNAME = "Familienname(n)";
	private static final String LABEL_GEB_DATUM = "Geboren am";
	private static final String LABEL_GEB_ORT = "Geburtsort";
	private static final String LABEL_TAGESDATUM = "Tagesdatum";
	private static final String LABEL_EINSICHTSZEIT = "Uhrzeit";
	private static final String LABEL_SIG_DATUM = "Datum";
	private static final String LABEL_SIG_WERT = "Signaturwert";

	public abstract String getTemplateId();

	public abstract String getLabelURLInfo();

	/**
	 * Synchronized, so one instance verifies one document at a time; a candidate that is not a
	 * byte array leaves documentData null for the text extractor.
	 */
	@Override
	public synchronized VerificationRecord verify(Object candidate, Map<String, Object> userData) throws
			VerificationException
	{
		byte[] documentData = null;
		if (candidate != null && candidate instanceof byte[])
			documentData = (byte[]) candidate;
		String extractedText;

		try {
			extractedText = deps.getPdf2Text().invoke(documentData);
		} catch (Exception e) {
			throw new VerificationException(e);
		}

		Profile srbProfile;

		try {
			// The profile is loaded again on every call, and an IOException while reading it is
			// rethrown as a VerificationException.
			srbProfile = new Profile(getProfileFileName());
		} catch (IOException ex) {
			throw new VerificationException(ex);
		}
		Properties prop = srbProfile.getProperties();
		// Text that does not fit the profile is rejected before any values are parsed from it.
		if (!srbProfile.matches(extractedText))
			throw new VerificationException("Criminal record is not signed.");

		srbProfile.parseVariableElements(extractedText);
		ProfileEntry urlEntry = srbProfile.getEntryContainingConstString(this.getLabelURLInfo());
		String verifyURL = urlEntry.getVarText();
		// template and schema versions are taken from the verification URL printed on the document
		String tv = StringUtils.substringBetween(verifyURL, "tv=", "&");
		String sv = StringUtils.substringAfter(verifyURL, "sv=");
		// Example: a URL ending in "tv=3&sv=2" gives tv "3" and sv "2"; without "tv=" tv becomes
		// "0", and without "sv=" sv becomes the text after "srb-ver".
		if (MiscUtil.isEmpty(tv))
			tv = "0";
		if (MiscUtil.isEmpty(sv))
			sv = StringUtils.substringAfter(verifyURL, "srb-ver");
		// Both values must parse as integers; because sv takes everything after "sv=", any further
		// parameter after it fails parsing and the certificate is reported as unsupported.
		try {
			Integer.parseInt(tv);
			Integer.parseInt(sv);
		} catch (NumberFormatException e) {
			throw new CustomVerifierException(e, VError.messages_srbnotsupported_text);
		}
		ProfileEntry genderEntry = srbProfile.getEntryContainingConstString(LABEL_GESCHLECHT);
		String gender = null;
		// If neither word appears, gender stays null and Hashtable.put below throws
		// NullPointerException on that null value; if both appear, female wins because it is
		// checked last.
		if (genderEntry.getVarText().contains("männlich"))
			gender = "male";
		if (genderEntry.getVarText().contains("weiblich"))
			gender = "female";
		Hashtable<String, Object> parameters = new Hashtable<String, Object>();
		parameters.put("sv", sv);
		parameters.put("tv", tv);
		parameters.put("gz", srbProfile.getEntryContainingConstString(LABEL_BEZUG).getVarText());
		parameters.put("familienname", srbProfile.getEntryContainingConstString(LABEL_NACHNAME).getVarText());
		parameters.put("geschlecht", gender);
		parameters.put("vorname", srbProfile.getEntryContainingConstString(LABEL_VORNAME).getVarText());
		// Only the first ten characters of the birth date text are kept; text shorter than ten
		// characters throws StringIndexOutOfBoundsException.
		parameters.put("gebdatum", srbProfile.getEntryContainingConstString(LABEL_GEB_DATUM).getVarText().substring(0, 10));
		parameters.put("gebort", srbProfile.getEntryContainingConstString(LABEL_GEB_ORT).getVarText());
		parameters.put("datumgenehmigung", srbProfile.getEntryContainingConstString(LABEL_TAGESDATUM).getVarText());
		parameters.put("einsichtszeit", srbProfile.getEntryContainingConstString(LABEL_EINSICHTSZEIT).getVarText());
		parameters.put("sigtime", srbProfile.getEntryContainingConstString(LABEL_SIG_DATUM).getVarText());
		parameters.put("sigvalue", srbProfile.getEntryContainingConstString(LABEL_SIG_WERT).getVarText());
		// The values travel as a request object because srbPdfToXml takes an HttpServletRequest;
		// its Document is then verified by the "xml" client with no user data.
		HttpServletRequest dummyRequest = new DummyHttpServletRequest(parameters);
		Document toVerify =  deps.getSrbApi().srbPdfToXml(dummyRequest,
				prop.getProperty("config.file"), getTemplateId());
		return deps.getVerifyClientFactory().getInstance("xml").verify(toVerify, null);

	}

	public abstract String getProfileFileName();

	/**
	 * Always throws, whatever the arguments, so only the enveloped verify path is usable.
	 */
	@Override
	public VerificationRecord verify(Object candidate, List<byte[]> signatures, Map<String, Object> userData) throws
			DetachedSignatureNotSupportedVerificationException
	{
		throw new DetachedSignatureNotSupportedVerificationException("Detached signatures of this type are not supported yet");
	}

}
