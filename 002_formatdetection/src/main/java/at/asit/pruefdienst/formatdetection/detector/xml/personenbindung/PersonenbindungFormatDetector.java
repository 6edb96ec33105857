/*
 * Lets the XML format detector base recognize a document by its document element: local name
 * Assertion in the SAML 1.0 assertion namespace, with no XPath test. The schema URI list is empty,
 * so the static initializer prepends the package path to nothing and no schema is parsed.
 */
package at.asit.pruefdienst.formatdetection.detector.xml.personenbindung;

import at.asit.pruefdienst.formatdetection.detector.xml.AbstractXMLInstanceFormatDetector;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;

import javax.xml.validation.Schema;
import javax.xml.xpath.XPathExpression;

public class PersonenbindungFormatDetector extends AbstractXMLInstanceFormatDetector {
  private static final String[] SCHEMATA_URIS = {
  };

  static {
    MiscUtil.prependPackagePath(PersonenbindungFormatDetector.class, SCHEMATA_URIS);
  }

  /**
   * Parsed only when the URI list is non-empty; with the list as shown this stays null, so
   * provideSchema returns null.
   */
  private static final Schema SCHEMA =
      MiscUtil.isNotEmpty(SCHEMATA_URIS) ? XMLUtil.parseSchema(PersonenbindungFormatDetector.class.getClassLoader(), SCHEMATA_URIS) : null;
  private static final String NAMESPACE_URI = "urn:oasis:names:tc:SAML:1.0:assertion";
  private static final String[] DOC_EL_LOCAL_NAMES = { "Assertion" };


  public Schema provideSchema() { return SCHEMA; }
  public String provideNamespaceURI() { return NAMESPACE_URI; }
  public String[] provideDocumentElementLocalNames() { return DOC_EL_LOCAL_NAMES; }
  public XPathExpression provideXPathExpression() { return null; }
}
