// Stand-in for asit.not's WYSIWYGEditor: fills a stored template from the parameters of a request.
package asit.not.template.wysiwyg;

import asit.not.NotificationException;
import asit.not.config.storage.StoreConfiguration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class WYSIWYGEditor {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)}");

    private StoreConfiguration storeConfiguration;

    public void setStoreConfiguration(StoreConfiguration storeConfiguration) {
        this.storeConfiguration = storeConfiguration;
    }

    /**
     * The template's body with every ${name} in its text and attribute values replaced by the
     * request parameter of that name (empty when absent). Only getParameter is asked.
     */
    public WYSIWYGTemplate updateTemplate(String templateId, HttpServletRequest request) throws NotificationException {
        Document body = storeConfiguration.getTemplateStore().getTemplate(templateId).getBody();
        fill(body.getDocumentElement(), request);
        return new WYSIWYGTemplate(body);
    }

    private static void fill(Node node, HttpServletRequest request) {
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE
            || node.getNodeType() == Node.ATTRIBUTE_NODE) {
            Matcher m = PLACEHOLDER.matcher(node.getNodeValue());
            StringBuilder filled = new StringBuilder();
            while (m.find()) {
                String value = request.getParameter(m.group(1));
                m.appendReplacement(filled, Matcher.quoteReplacement(value == null ? "" : value));
            }
            node.setNodeValue(m.appendTail(filled).toString());
        }
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
            fill(attributes.item(i), request);
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            fill(child, request);
        }
    }
}
