/*
 * Sets up the shared PDF certificate verification for the demo form: it loads
 * demo_profile.properties, asks for the demo template and reads the verification URL after the
 * "Signaturprüfung kann unter folgender URL" label.
 */
package at.asit.pruefdienst.verification.verifyclient.srbpdf;

public class DemoPDFStrafRegBeschVerifyClientImpl extends AbstractStrafRegBeschVerifyClient {

	private final String SRB_CONFIG = "srb-demo_config.file";
	private static final String TEMPLATE_ID = "Strafregisterbescheinigung-Demo";

	private final String LABEL_URL_INFO = "Signaturprüfung kann unter folgender URL abgerufen werden:";

	@Override
	public String getProfileFileName() {
		return "demo_profile.properties";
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
