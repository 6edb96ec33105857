/*
 * Recognizes security-layer CreateCMSSignatureResponse documents and also checks the CMS signature
 * they carry. The namespace, the document-element name and a schema parsed at class load come from
 * static fields. accept first applies the inherited XML checks. It then reads the CMS bytes from
 * the response, parses them as SignedData and rejects explicit-mode signatures. The result is
 * marked signed when at least one signer info exists.
 */
package at.asit.pruefdienst.formatdetection.detector.xml.bkucms;

import at.asit.pruefdienst.formatdetection.FormatDetectorResult;
import at.asit.pruefdienst.formatdetection.detector.xml.AbstractXMLInstanceFormatDetector;
import at.iaik.commons.securitylayer.SecurityLayerException;
import at.iaik.commons.securitylayer.v11.CreateCMSSignatureResponse;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;

import iaik.cms.SignedData;

import java.io.ByteArrayInputStream;

import javax.xml.validation.Schema;
import javax.xml.xpath.XPathExpression;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class CreateCMSSignatureResponseFormatDetector extends AbstractXMLInstanceFormatDetector
{

	/**
	 * Log.
	 */
	private static final Logger LOG =
		Logger.getLogger(CreateCMSSignatureResponseFormatDetector.class);

	/**
	 * List of XSD schemata
	 */
	private static final String[] SCHEMATA_URIS = {
			"createcmssignatureresponse.xsd" };
	
	/**
	 * Static initializers run in textual order, so this call runs before SCHEMA is parsed and the
	 * parse sees the array after this call.
	 */
	static
	{
		MiscUtil.prependPackagePath(
			CreateCMSSignatureResponseFormatDetector.class,
			SCHEMATA_URIS);
	}

	/**
	 * The XSD schema
	 */
	private static final Schema SCHEMA = XMLUtil.parseSchema(
		CreateCMSSignatureResponseFormatDetector.class.getClassLoader(),
		SCHEMATA_URIS);

	/**
	 * CreateCMSSignatureResponse element namespace
	 */
	private static final String NAMESPACE_URI = "http://www.buergerkarte.at/namespaces/securitylayer/20020225#";

	/**
	 * CreateCMSSignatureResponse
	 */
	private static final String[] DOC_EL_LOCAL_NAMES = {
			"CreateCMSSignatureResponse"};

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String provideNamespaceURI()
	{
		return NAMESPACE_URI;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Schema provideSchema()
	{
		return SCHEMA;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] provideDocumentElementLocalNames()
	{
		return DOC_EL_LOCAL_NAMES;
	}

	/**
	 * Decide whether to accept the candidate object.
	 *
	 * @param candidate
	 *            the candidate in question
	 * @return the decision result
	 */
	@Override
	public FormatDetectorResult accept(Object candidate)
	{
		FormatDetectorResult result =
				formatDetectorResultFactory.create(candidate, this);
		// if the base XML detection rejects the candidate, reject it as well
		if (!super.accept(candidate).isAccepted())
		{
			return result.reject();
		}
		// check whether the CMS signature is present and whether its mode
		// is implicit
		CreateCMSSignatureResponse cmsResponse = null;
		SignedData signedData = null;
		try
		{
			cmsResponse = new CreateCMSSignatureResponse((Document) candidate);
		}
		catch (SecurityLayerException e)
		{
			// A candidate that passed the XML checks but cannot be read as a response is rejected,
			// with only a debug log entry.
			LOG.debug(e.getMessage());
			return result.reject();
		}
		try
		{
			signedData = new SignedData(new ByteArrayInputStream(cmsResponse
					.getCmsSignature()));
			// Explicit mode is rejected even when the bytes parse as valid SignedData.
			if (signedData.getMode() == SignedData.EXPLICIT)
			{
				LOG.info("Explicit mode not supported.");
				return result.reject();
			}
		}
		catch (Exception e)
		{
			// Any failure while parsing or inspecting the CMS bytes rejects the candidate without
			// logging.
			return result.reject();
		}
		
		// For example, a SignedData with zero signer infos is still accepted but marked unsigned,
		// while one or more signer infos mark it signed.
		result.setSigned(signedData.getSignerInfos().length != 0);
		return result.accept();
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public XPathExpression provideXPathExpression() {
		return null;
	}

}
