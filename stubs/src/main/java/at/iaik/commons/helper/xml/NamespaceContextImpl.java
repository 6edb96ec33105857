// Stand-in for IAIK commons' NamespaceContextImpl: a fixed prefix-to-namespace map for XPath.
package at.iaik.commons.helper.xml;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

public class NamespaceContextImpl implements NamespaceContext {
    private final Map<String, String> namespaces = new HashMap<>();

    public NamespaceContextImpl() {
    }

    public NamespaceContextImpl(String prefix, String namespaceURI) {
        addNamespace(prefix, namespaceURI);
    }

    public void addNamespace(String prefix, String namespaceURI) {
        namespaces.put(prefix, namespaceURI);
    }

    public Enumeration<String> getRegisteredPrefixes() {
        return Collections.enumeration(namespaces.keySet());
    }

    @Override
    public String toString() {
        return namespaces.toString();
    }

    @Override
    public String getNamespaceURI(String prefix) {
        return namespaces.getOrDefault(prefix, XMLConstants.NULL_NS_URI);
    }

    @Override
    public String getPrefix(String namespaceURI) {
        return namespaces.entrySet().stream().filter(e -> e.getValue().equals(namespaceURI))
            .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceURI) {
        return namespaces.entrySet().stream().filter(e -> e.getValue().equals(namespaceURI))
            .map(Map.Entry::getKey).iterator();
    }
}
