/*
 * Loads, validates and parses the format detection configuration once, in the constructor, and
 * hands the resulting detector tree to every FormatDetectionService it creates.
 * initRootFormatDetector picks the XML source in order: the formatdetection.configuration system
 * property if set, otherwise the URI passed in, and finally a fixed classpath resource. It
 * validates against a bundled schema when that schema loads and parses, and passes the DOM to
 * FormatDetectionConfigParser.
 */
package at.asit.pruefdienst.formatdetection.service;

import at.asit.pruefdienst.formatdetection.FormatDetector;
import at.iaik.commons.data.Wrapper;
import at.iaik.commons.helper.xml.XMLErrorHandler;
import at.iaik.commons.util.IOUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLException;
import at.iaik.commons.util.XMLUtil;

import java.io.InputStream;

import javax.xml.validation.Schema;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public final class FormatDetectionServiceFactory {
  private static Logger log = Logger.getLogger(FormatDetectionServiceFactory.class);
  private static final String CONFIGURATION_SYSTEM_PROPERTY = "formatdetection.configuration";

  public static final String CONFIGURATION_FAILSAFE_RESOURCE_URI = "formatDetectionConfig/formatdetection-config.xml";
  
  private static final String CONFIGURATION_SCHEMA_RESOURCE_URI = "formatDetectionConfig/formatdetection-config.xsd";

  private final FormatDetectionConfigParser formatDetectionConfigParser;
  
  private final FormatDetector rootFormatDetector;
  
  /**
   * The tree is built eagerly, so configuration errors surface here and a failure leaves no
   * factory.
   */
  public FormatDetectionServiceFactory(
      FormatDetectionConfigParser formatDetectionConfigParser
      , String configURI
      ) {
    this.formatDetectionConfigParser = formatDetectionConfigParser;
    this.rootFormatDetector = this.initRootFormatDetector(configURI);
  }

  /**
   * Every service returned wraps the same detector tree instance, so detectors are shared between
   * all clients.
   */
  public synchronized FormatDetectionService createFormatDetectionClient() throws FormatDetectionConfigurationException {
    return new FormatDetectionService(this.rootFormatDetector);
  }
  private FormatDetector initRootFormatDetector(String refResourceURI) throws FormatDetectionConfigurationException {

    byte[] xmlConfigData = null;
    InputStream inputStream;
    String configURI = refResourceURI;

    final Wrapper<String> resolvedURI = new Wrapper<String>();

    // When the property is set it replaces refResourceURI entirely, so the constructor argument is
    // used only when the property is empty.
    if (MiscUtil.isNotEmpty(System.getProperty(CONFIGURATION_SYSTEM_PROPERTY))) {
      configURI = System.getProperty(CONFIGURATION_SYSTEM_PROPERTY);
      if (MiscUtil.isNotEmpty(configURI)) {
        inputStream = IOUtil.getResourceAsStream(configURI, true, FormatDetectionServiceFactory.class.getClassLoader(), resolvedURI);
        xmlConfigData = IOUtil.loadBinaryFromInputStream(inputStream);
      }
    }
    // Retries configURI, which is the property value if one was set, when nothing has been loaded
    // yet. A resource that opens but yields no bytes throws instead of falling back.
    if (MiscUtil.isEmpty(xmlConfigData) && MiscUtil.isNotEmpty(configURI)) {
        inputStream = IOUtil.getResourceAsStream(configURI, true, FormatDetectionServiceFactory.class.getClassLoader(), resolvedURI);
        if (null != inputStream) {
          xmlConfigData = IOUtil.loadBinaryFromInputStream(inputStream);
          if (MiscUtil.isEmpty(xmlConfigData)) {
            throw new FormatDetectionConfigurationException("Unable to load formatdetection configuration.");
          }
          log.debug("Formatdetection configuration successfully loaded.");
        }
    }
    // Last resort, reached when neither URI produced data: CONFIGURATION_FAILSAFE_RESOURCE_URI
    // from the class loader.
    if (MiscUtil.isEmpty(xmlConfigData)) {
      log.debug("Formatdetection configuration ist not defined by system property \"" + CONFIGURATION_SYSTEM_PROPERTY + "\". Trying to load from \"" + CONFIGURATION_FAILSAFE_RESOURCE_URI + "\".");

      inputStream =
        IOUtil.getResourceAsStream(CONFIGURATION_FAILSAFE_RESOURCE_URI, FormatDetectionServiceFactory.class
            .getClassLoader(), resolvedURI);
      xmlConfigData = IOUtil.loadBinaryFromInputStream(inputStream);
    }

    if (MiscUtil.isEmpty(xmlConfigData)) {
      throw new FormatDetectionConfigurationException("Configuration for formatdetection client could not be found.");
    }
    
    // Validation is best effort: a missing or unparsable schema only logs a warning, and the
    // configuration is parsed with a null schema.
    final byte[] schemaData = IOUtil.loadBinaryFromResource(CONFIGURATION_SCHEMA_RESOURCE_URI, FormatDetectionServiceFactory.class.getClassLoader());
    Schema schema = null;
    if (schemaData != null) {
      try {
        schema = XMLUtil.parseSchema(schemaData);
      } catch (XMLException e) {
        log.warn("Parsing of configuration schema \"" + CONFIGURATION_SCHEMA_RESOURCE_URI + "\" failed. Loading unvalidated configuration.");
      }
    } else {
      log.warn("Could not load schema \"" + CONFIGURATION_SCHEMA_RESOURCE_URI + "\" failed. Loading unvalidated configuration.");
    } 
    
    // Parse problems are reported through an XMLErrorHandler at WARN level. An XMLException
    // becomes a configuration exception that carries only its message, not the cause.
    try {
      final XMLErrorHandler errorHandler = new XMLErrorHandler(Level.WARN);
      final Document xmlConfig = XMLUtil.parseXML(xmlConfigData, schema, errorHandler);
      return formatDetectionConfigParser.parse(xmlConfig);
    } catch (XMLException e) {
      throw new FormatDetectionConfigurationException(    
          e.getMessage()
          );
    }
  }

  
}
