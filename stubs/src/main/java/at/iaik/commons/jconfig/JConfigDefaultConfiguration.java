// Stand-in for IAIK commons' JConfigDefaultConfiguration: a JConfig XML configuration
// (<properties><category name=".."><property name=".." value=".."/>, categories nested) read into
// org.jconfig categories. The file named by the system property, else the given file, is used if it
// exists; otherwise the default classpath resource.
package at.iaik.commons.jconfig;

import at.iaik.commons.util.XMLException;
import at.iaik.commons.util.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.jconfig.Category;
import org.jconfig.NestedCategory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JConfigDefaultConfiguration {
    private static final Logger log = Logger.getLogger(JConfigDefaultConfiguration.class);

    private final NestedCategory root = new NestedCategory("");
    private final String source;

    private JConfigDefaultConfiguration(byte[] xml, String source) {
        this.source = source;
        try {
            readCategories(XMLUtil.parseXML(xml).getDocumentElement(), root);
        } catch (XMLException e) {
            throw new JConfigDefaultConfigurationException("Cannot read configuration " + source, e);
        }
    }

    public static JConfigDefaultConfiguration getInstance(String systemProperty, String configURI,
                                                          String defaultResource) {
        String uri = System.getProperty(systemProperty, configURI);
        try {
            if (uri != null && new File(uri).isFile()) {
                return new JConfigDefaultConfiguration(Files.readAllBytes(new File(uri).toPath()), uri);
            }
            log.info("Configuration \"" + uri + "\" not found, using resource \"" + defaultResource + "\".");
            try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(defaultResource)) {
                if (in == null) {
                    throw new JConfigDefaultConfigurationException("Resource " + defaultResource + " not found.");
                }
                return new JConfigDefaultConfiguration(in.readAllBytes(), defaultResource);
            }
        } catch (IOException e) {
            throw new JConfigDefaultConfigurationException("Cannot read configuration " + uri, e);
        }
    }

    private static void readCategories(Element parent, NestedCategory target) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            if ("property".equals(e.getLocalName())) {
                target.setProperty(e.getAttribute("name"), e.getAttribute("value"));
            } else if ("category".equals(e.getLocalName())) {
                NestedCategory child = new NestedCategory(e.getAttribute("name"));
                target.addCategory(child);
                readCategories(e, child);
            }
        }
    }

    /** Where the configuration was read from. */
    public String getSource() {
        return source;
    }

    /** The category at a path such as "moa/sp", or null if there is none. */
    public Category getCategory(String path) {
        NestedCategory category = root;
        for (String name : path.split("/")) {
            category = category.getCategory(name);
            if (category == null) {
                return null;
            }
        }
        return category;
    }

    public String getProperty(String name, String defaultValue, String categoryPath) {
        Category category = getCategory(categoryPath);
        String value = category == null ? null : category.getProperty(name);
        return value == null ? defaultValue : value;
    }

    public boolean getBooleanProperty(String name, boolean defaultValue, String categoryPath) {
        Boolean value = toBoolean(getProperty(name, null, categoryPath));
        return value == null ? defaultValue : value;
    }

    public long getLongProperty(String name, long defaultValue, String categoryPath) {
        String value = getProperty(name, null, categoryPath);
        return value == null ? defaultValue : Long.parseLong(value.trim());
    }

    /** The comma-separated values of the property. */
    public String[] getArrayProperty(String name, String[] defaultValue, String categoryPath) {
        String value = getProperty(name, null, categoryPath);
        return value == null ? defaultValue : value.split(",");
    }

    /** true/on/yes and false/off/no, in any case; null for anything else. */
    static Boolean toBoolean(String value) {
        if (value == null) {
            return null;
        }
        switch (value.trim().toLowerCase()) {
            case "true": case "on": case "yes": return true;
            case "false": case "off": case "no": return false;
            default: return null;
        }
    }
}
