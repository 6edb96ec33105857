/*
 * Sets up the shared PDF certificate verification with profile2011.properties and the
 * "Strafregisterbescheinigung2011" template, reading the verification URL after the label that
 * points to information on checking the electronic signature.
 */
package at.asit.pruefdienst.verification.verifyclient.srbpdf;

public class PDFStrafRegBesch2011VerifyClientImpl extends AbstractStrafRegBeschVerifyClient {
	
	private final String SRB_CONFIG = "srb_config.file";
	private static final String TEMPLATE_ID = "Strafregisterbescheinigung2011";

	private final String LABEL_URL_INFO = "Informationen zur Prüfung der elektronischen Signatur finden Sie unter:";

	@Override
	public String getProfileFileName() {
		return "profile2011.properties";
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
