// Stand-in for IAIK commons' PDFUtil.
package at.iaik.commons.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;

public class PDFUtil {
    /**
     * Renders the XML with the XSL-FO stylesheet to PDF with Apache FOP, configured by the user
     * configuration file; with accessibility on, the PDF is tagged.
     */
    public static byte[] toPDF(byte[] xml, byte[] xslFo, File userConfig, Boolean accessibility) throws PDFException {
        try {
            FopFactory fopFactory = FopFactory.newInstance(userConfig);
            FOUserAgent userAgent = fopFactory.newFOUserAgent();
            userAgent.setAccessibility(accessibility);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Fop fop = fopFactory.newFop(MimeConstants.MIME_PDF, userAgent, out);
            TransformerFactory.newInstance().newTransformer(new StreamSource(new ByteArrayInputStream(xslFo)))
                .transform(new StreamSource(new ByteArrayInputStream(xml)), new SAXResult(fop.getDefaultHandler()));
            return out.toByteArray();
        } catch (Exception e) {
            throw new PDFException(e);
        }
    }

    private static final byte[] PDF_HEADER = "%PDF-".getBytes(StandardCharsets.US_ASCII);

    public static boolean isPDF(byte[] data) {
        if (data == null || data.length < PDF_HEADER.length) {
            return false;
        }
        for (int i = 0; i < PDF_HEADER.length; i++) {
            if (data[i] != PDF_HEADER[i]) {
                return false;
            }
        }
        return true;
    }
}
