/*
 * Accepts XML given either as raw bytes or as a DOM Document that is already parsed, and sets the
 * signed flag from XMLUtil.isXMLdsigSigned on that DOM. Bytes are parsed with XMLUtil.parseXML,
 * and an XMLException causes a rejection. Null and any other type are rejected with a warning.
 */
package at.asit.pruefdienst.formatdetection.detector.other;

import at.asit.pruefdienst.formatdetection.FormatDetectorResult;
import at.asit.pruefdienst.formatdetection.detector.AbstractFormatDetector;
import at.iaik.commons.util.XMLException;
import at.iaik.commons.util.XMLUtil;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class XMLFormatDetector extends AbstractFormatDetector {
    private static final Logger log = Logger.getLogger(XMLFormatDetector.class);
    @Override
    public FormatDetectorResult accept(Object candidate) {
        FormatDetectorResult result = formatDetectorResultFactory.create(candidate, this);
        if (candidate != null) {
            // candidate is byte array
            if (candidate instanceof byte[]) {
                Document doc;
                try {
                    byte[] documentData = (byte[]) candidate;
                    doc = XMLUtil.parseXML(documentData);

                    // Only the byte[] path stores the parsed DOM as processed data; a Document
                    // candidate gets no setProcessedData call.
                    result.setProcessedData(doc);
                    result.setSigned(XMLUtil.isXMLdsigSigned(doc));

                    return result.accept();
                } catch (XMLException xmlException) {
                    // A parse failure is rejected with nothing logged, unlike the null and
                    // wrong-type cases.
                    return result.reject();
                }
            } else if (candidate instanceof org.w3c.dom.Document) {
            // candidate is a DOM document
                result.setSigned(XMLUtil.isXMLdsigSigned((Document) candidate));
                return result.accept();
            } else {
                log.warn("Candidate is not instance of byte[] or org.w3c.dom.Document.");
            }

        } else {
            log.warn("Candidate is null.");
        }

        return result.reject();
    }
}
