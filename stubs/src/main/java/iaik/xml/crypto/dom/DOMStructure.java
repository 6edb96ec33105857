// Stand-in for XSECT's DOMStructure: an XML structure backed by a DOM node.
package iaik.xml.crypto.dom;

import javax.xml.crypto.XMLStructure;

import org.w3c.dom.Node;

public class DOMStructure implements XMLStructure {
    private final Node node;

    public DOMStructure(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }

    @Override
    public boolean isFeatureSupported(String feature) {
        return false;
    }
}
