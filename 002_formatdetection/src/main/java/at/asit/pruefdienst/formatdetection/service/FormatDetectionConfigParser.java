/*
 * Turns a DOM format detection configuration into a tree of detector objects. parse checks the
 * namespace, takes the first FormatDetector under the FormatDetectionConfiguration root and hands
 * it to parseFormatDetector. That method reads Class, FullName, ShortName, Version and the id
 * attribute, instantiates the class, injects the shared mapper and result factory, and recurses
 * into nested FormatDetector elements. One AssureUnique instance is passed down the whole
 * recursion, so ids are registered across the entire tree. The document element is the namespace
 * context for every XPath query, so child lookups need the cfg prefix bound there.
 */
package at.asit.pruefdienst.formatdetection.service;

import at.asit.pruefdienst.config.JConfigMapper;
import at.asit.pruefdienst.data.DocType;
import at.asit.pruefdienst.data.DocTypeStringGenerator;
import at.asit.pruefdienst.formatdetection.FormatDetector;
import at.asit.pruefdienst.formatdetection.FormatDetectorResultFactory;
import at.asit.pruefdienst.formatdetection.detector.AbstractFormatDetector;
import at.iaik.commons.helper.AssureUnique;
import at.iaik.commons.helper.AssureUniqueException;
import at.iaik.commons.util.MiscUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class FormatDetectionConfigParser {
  public static final String NAMESPACE_URI =
      "http://reference.e-government.gv.at/namespace/formatdetectionconfig/20060914#";
  private static final Logger log = Logger.getLogger(FormatDetectionConfigParser.class);

  private static final String ELEMENT_FULLNAME = "FullName";

  private static final String ELEMENT_SHORTNAME = "ShortName";

  private static final String ELEMENT_VERSION = "Version";

  private static final String ELEMENT_CLASS = "Class";

  private static final String ELEMENT_FDC = "FormatDetectionConfiguration";

  private static final String ELEMENT_FD = "FormatDetector";

  private static final String ATTRIBUTE_ID = "id";

  private final JConfigMapper jConfigMapper;
  private final FormatDetectorResultFactory formatDetectorResultFactory;
  private final DocTypeStringGenerator docTypeStringGenerator;

  public FormatDetectionConfigParser(final JConfigMapper jConfigMapper,
      final FormatDetectorResultFactory formatDetectorResultFactory,
      final DocTypeStringGenerator docTypeStringGenerator) {
    this.jConfigMapper = jConfigMapper;
    this.formatDetectorResultFactory = formatDetectorResultFactory;
    this.docTypeStringGenerator = docTypeStringGenerator;
  }

  /**
   * Reads and trims an attribute only when the node is an element; a null node or any other node
   * type yields null. Uniqueness is not checked here but in parseFormatDetector.
   */
  private String parseFormatDetectorAttribute(final String attributeName, final Node formatDetectorNode,
      @SuppressWarnings("unused") final AssureUnique assureUnique) {
    String attributeValue = null;
    if (null != formatDetectorNode && Node.ELEMENT_NODE == formatDetectorNode.getNodeType()) {
      final Element element = (Element) formatDetectorNode;
      attributeValue = element.getAttribute(attributeName);
      if (attributeValue != null) {
        attributeValue = attributeValue.trim();
      }
    }
    return attributeValue;
  }

  /**
   * Returns the trimmed text of the first cfg:tagName child, or null when there is no such child
   * or its first content is not a text node. The cfg prefix is resolved through namespaceNode, so
   * it must be declared on the document element. A value containing a comma throws for every tag
   * read this way, e.g. a ShortName of "A,B".
   */
  private String parseFormatDetectorTextNode(final String tagName, final Node formatDetectorNode,
      final Node namespaceNode,
      @SuppressWarnings("unused") final AssureUnique assureUnique) throws TransformerException,
      FormatDetectionConfigurationException {
    String result = null;
    final Node node = XPathAPI.selectSingleNode(formatDetectorNode, "cfg:" + tagName + "/text()", namespaceNode);
    if (null != node && Node.TEXT_NODE == node.getNodeType()) {
      result = node.getNodeValue();
      if (null != result) {
        result = result.trim();
        if (StringUtils.contains(result, ",")) {
          throw new FormatDetectionConfigurationException("Formatdetector id-Attribute (\"" + result
              + "\") must not contain \",\".");
        }
      }
    }
    return result;
  }

  /**
   * Loads the class named by the Class element through Class.forName. A missing or empty name and
   * an unknown class both become a FormatDetectionConfigurationException, so one unloadable
   * detector stops the whole parse.
   */
  private Class parseFormatDetectorClass(final Node formatDetectorNode, final Node namespaceNode,
      final AssureUnique assureUnique) throws TransformerException, FormatDetectionConfigurationException {
    final String className =
        parseFormatDetectorTextNode(FormatDetectionConfigParser.ELEMENT_CLASS, formatDetectorNode, namespaceNode,
            assureUnique);
    if (MiscUtil.isNotEmpty(className)) {
      try {
        return Class.forName(className);
      } catch (final ClassNotFoundException e) {
        throw new FormatDetectionConfigurationException("Declared implementation of FormatDetector \"" + className
            + "\" not found.");
      }

    } else {
      throw new FormatDetectionConfigurationException("Implementing class has to be declared.");
    }
  }

  /**
   * Builds one detector and then, depth first, its subtree. All text values are read before the id
   * is registered, so a bad Class or a comma in a value fails first. Version becomes an empty
   * string when absent, while FullName and ShortName may stay null.
   */
  private AbstractFormatDetector parseFormatDetector(final Node formatDetectorNode, final Node namespaceNode,
      final AssureUnique assureUnique) throws TransformerException, FormatDetectionConfigurationException {

    final Class clazz =
        parseFormatDetectorClass(formatDetectorNode, namespaceNode, assureUnique);
    final String fullName =
        parseFormatDetectorTextNode(FormatDetectionConfigParser.ELEMENT_FULLNAME, formatDetectorNode, namespaceNode,
            assureUnique);
    final String shortName =
        parseFormatDetectorTextNode(FormatDetectionConfigParser.ELEMENT_SHORTNAME, formatDetectorNode, namespaceNode,
            assureUnique);
    final String version = StringUtils
        .defaultString(parseFormatDetectorTextNode(FormatDetectionConfigParser.ELEMENT_VERSION, formatDetectorNode,
            namespaceNode, assureUnique));
    final String id =
        parseFormatDetectorAttribute(FormatDetectionConfigParser.ATTRIBUTE_ID, formatDetectorNode, assureUnique);

    AbstractFormatDetector formatDetector;
    try {
      // Registration happens before instantiation, so an id reported as not unique aborts the
      // parse without creating that detector; the AssureUniqueException is logged and rethrown as
      // a configuration exception.
      assureUnique.register("id", id);
      Object fmObj;
      // newInstance needs an accessible no-argument constructor; its InstantiationException and
      // IllegalAccessException are wrapped below.
      fmObj = clazz.newInstance();
      // The class must extend AbstractFormatDetector because the code below calls its setters; any
      // other type is rejected.
      if (!(fmObj instanceof AbstractFormatDetector)) {
        throw new FormatDetectionConfigurationException("Declared class does not implement "
            + FormatDetector.class.getName());
      }
      formatDetector = (AbstractFormatDetector) fmObj;
      formatDetector.setJConfigMapper(this.jConfigMapper);
      formatDetector.setFormatDetectorResultFactory(this.formatDetectorResultFactory);

    } catch (final InstantiationException e) {
      throw new FormatDetectionConfigurationException(e.getMessage(), e);
    } catch (final IllegalAccessException e) {
      throw new FormatDetectionConfigurationException(e.getMessage(), e);
    } catch (final AssureUniqueException e) {
      FormatDetectionConfigParser.log.warn("Attribute " + FormatDetectionConfigParser.ATTRIBUTE_ID + "=\"" + id
          + "\" of configuration for format detector \"" + clazz + "\" is not unique.");
      throw new FormatDetectionConfigurationException("Attribute " + FormatDetectionConfigParser.ATTRIBUTE_ID + "=\""
          + id + "\" of configuration for format detector \"" + clazz + "\" is not unique.");
    }

    formatDetector.setFullName(fullName);
    formatDetector.setShortName(shortName);
    formatDetector.setId(id);
    formatDetector.setVersion(version);


    FormatDetectionConfigParser.log.debug("Parser found FormatDetector: " + formatDetector);

    // Only direct cfg:FormatDetector children are selected, each parsed recursively and appended
    // in document order. FormatDetectionService tries children in that order, so the order in the
    // file decides which child gets the first chance to accept.
    final NodeList childFormatDetectors =
        XPathAPI.selectNodeList(formatDetectorNode, "cfg:" + FormatDetectionConfigParser.ELEMENT_FD, namespaceNode);
    // The list is set only when at least one nested FormatDetector exists, so leaf detectors never
    // receive a list from this method.
    if (childFormatDetectors.getLength() > 0) {
      formatDetector.setChildren(new ArrayList<>());
    }
    for (int i = 0; i < childFormatDetectors.getLength(); ++i) {
      final Node childFormatDetectorNode = childFormatDetectors.item(i);
      if (Node.ELEMENT_NODE == childFormatDetectorNode.getNodeType()) {
        final AbstractFormatDetector childFormatDetector =
            parseFormatDetector(childFormatDetectorNode, namespaceNode, assureUnique);
        formatDetector.getChildren().add(childFormatDetector);
      }
    }

    return formatDetector;
  }

  /**
   * Rejects a null document or a document element outside NAMESPACE_URI, then parses from the
   * first configured root detector. XPath failures are wrapped too, so callers see every
   * configuration error as this one unchecked type.
   */
  public FormatDetector parse(final Document config) throws FormatDetectionConfigurationException {

    if (null == config) {
      throw new FormatDetectionConfigurationException("Provided document must not be null.");
    } else if (!FormatDetectionConfigParser.NAMESPACE_URI.equals(config.getDocumentElement().getNamespaceURI())) {
      throw new FormatDetectionConfigurationException("Namespace \"" + FormatDetectionConfigParser.NAMESPACE_URI
          + "\" expected.");
    }
    final Node namespaceNode = config.getDocumentElement();

    FormatDetector rootFormatDetector = null;

    try {
      // Uses the prefix the document element actually carries; with prefix cfg the query is
      // /cfg:FormatDetectionConfiguration/cfg:FormatDetector.
      final String xpathQuery =
          "/" + namespaceNode.getPrefix() + ":" + FormatDetectionConfigParser.ELEMENT_FDC + "/"
              + namespaceNode.getPrefix() + ":" + FormatDetectionConfigParser.ELEMENT_FD;
      // selectSingleNode returns only the first match, so when several FormatDetector elements sit
      // directly under the root, only the first becomes the tree.
      final Node rootFormatDetectorNode =
          XPathAPI.selectSingleNode(config.getDocumentElement(), xpathQuery, namespaceNode);
      if (null == rootFormatDetectorNode) {
        throw new FormatDetectionConfigurationException("There has to be at least one single FormatDetector.");
      }

      if (Node.ELEMENT_NODE == rootFormatDetectorNode.getNodeType()) {
        rootFormatDetector = parseFormatDetector(rootFormatDetectorNode, namespaceNode, new AssureUnique());
      }

      // Guarded so the recursive German rendering of the tree is built only when debug logging is
      // on.
      if (FormatDetectionConfigParser.log.isDebugEnabled()) {
        FormatDetectionConfigParser.log.debug("Formatdetectors successfully parsed.");
        FormatDetectionConfigParser.log.debug("Available detectors:\n" + toGermanString(rootFormatDetector));
      }
    } catch (final TransformerException e) {
      e.printStackTrace();
      throw new FormatDetectionConfigurationException(e.getMessage(), e);
    }
    return rootFormatDetector;
  }

  /**
   * Renders the detector tree as one German doc type string per line, with nested entries indented
   * three spaces per level.
   */
  private String toGermanString(final FormatDetector rootFormatDetector) {
    final StringBuffer buffer = new StringBuffer();
    toGermanBuffer(rootFormatDetector, buffer, new StringBuffer());
    return buffer.toString();
  }

  /**
   * Appends fd's line, then its children's lines recursively, sharing one indent buffer that grows
   * by three spaces before the children and shrinks back afterwards. A newline precedes every line
   * with a non-empty indent, so the root starts without one; root A with children B and C gives
   * "A\n   B\n   C".
   */
  private StringBuffer toGermanBuffer(final FormatDetector fd, final StringBuffer buffer, final StringBuffer indent) {
    final String germanDocTypeString = docTypeStringGenerator.toDocTypeString(new DocType(fd), Locale.GERMAN);
    buffer.append((indent.length() != 0) ? "\n" : "").append(indent).append(germanDocTypeString);
    final List<FormatDetector> children = fd.getChildren();
    if (MiscUtil.isNotEmpty(children)) {
      final Iterator<FormatDetector> it = children.iterator();
      indent.append("   ");
      while (it.hasNext()) {
        toGermanBuffer(it.next(), buffer, indent);
        if (it.hasNext()) {
          buffer.append("");
        }
      }
      // Removing exactly the three spaces added above restores the parent's indent for the
      // following siblings.
      indent.setLength(indent.length() - 3);
    }
    return buffer;
  }
}
