/*
 * Sets up the shared PDF certificate verification with profile2006.properties and the
 * "Strafregisterbescheinigung" template, reading the verification URL after the "Signaturprüfung
 * kann unter folgender URL" label.
 */
package at.asit.pruefdienst.verification.verifyclient.srbpdf;

public class PDFStrafRegBesch2006VerifyClientImpl extends AbstractStrafRegBeschVerifyClient {

	private final String SRB_CONFIG = "srb_config.file";
	private static final String TEMPLATE_ID = "Strafregisterbescheinigung";

	private final String LABEL_URL_INFO = "Signaturprüfung kann unter folgender URL abgerufen werden:";

	@Override
	public String getProfileFileName() {
		return "profile2006.properties";
	}

	@Override
	public String getTemplateId() {
		return TEMPLATE_ID;
	}

	@Override
	public String getLabelURLInfo() {
		return LABEL_URL_INFO;
	}

}
