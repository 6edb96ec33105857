package at.asit.pruefdienst.verification.verifyclient.pdf.rawpdfreader;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.io.RandomAccessBuffer;
import org.apache.pdfbox.pdfparser.PDFParser;

/**
 * PDF parser that also parses all objects listed in the xref table
 * and drops the ones that cannot be resolved.
 */
public class NonSequentialPDFParserExtension extends PDFParser
{

	private static final Logger LOGGER = Logger.getLogger(NonSequentialPDFParserExtension.class);

	/**
	 * Constructor.
	 *
	 * @param stream InputStream of pdf document
	 * @throws java.io.IOException If something went wrong
	 */
	public NonSequentialPDFParserExtension(final InputStream stream) throws IOException
	{
		super(new RandomAccessBuffer(stream));
	}

	/**
	 * Makes the resolved xref table known to the document. It must be called after parse().
	 */
	public void initXrefTrailer()
	{
		document.addXRefTable(xrefTrailerResolver.getXrefTable());
	}

	/**
	 * After the normal parse, every xref entry not yet loaded is parsed on demand, and failures
	 * are only logged. Objects that remain empty are then removed, so the document keeps only
	 * objects that could be resolved.
	 */
	@Override
	protected void initialParse() throws IOException
	{
		super.initialParse();
		for(final COSObjectKey key: xrefTrailerResolver.getXrefTable().keySet()){
			final COSObject obj = document.getObjectFromPool(key);
			if(obj.getObject() == null){
				try {
					parseObjectDynamically(obj, false);
				} catch(final IOException e) {
					LOGGER.debug("Unable to parse " + obj, e);
				}
			}
		}
		for(final COSObject obj: document.getObjects()){
			if(obj.getObject() == null){
				document.removeObject(new COSObjectKey(obj));
			}
		}
	}

}
