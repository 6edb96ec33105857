// Stand-in for the MOA-SS client's SingleSignatureInfo: one signature to create, its references and
// the document it is embedded in (the parent element's XPath and the child position).
package asit.moa.client.sign;

import at.iaik.commons.helper.xml.NamespaceContextImpl;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.w3c.dom.Element;

@Getter
public class SingleSignatureInfo {
    private final List<SignReference> references = new ArrayList<>();
    private final NamespaceContextImpl documentToEmbedNamespaces = new NamespaceContextImpl();
    @Setter private boolean isSecurityLayerConform;
    private Element documentToEmbed;
    private String parentXPath;
    private int insertIndex;

    public void addReference(SignReference reference) {
        references.add(reference);
    }

    public void setIsSecurityLayerConform(boolean isSecurityLayerConform) {
        this.isSecurityLayerConform = isSecurityLayerConform;
    }

    public void setDocumentToEmbed(Element document, String parentXPath, int insertIndex) {
        this.documentToEmbed = document;
        this.parentXPath = parentXPath;
        this.insertIndex = insertIndex;
    }

    /** The declaration "xmlns:prefix" with its namespace, for the parent XPath. */
    public void addDocumentToEmbedNamespace(String declaration, String namespaceURI) {
        documentToEmbedNamespaces.addNamespace(declaration.substring(declaration.indexOf(':') + 1), namespaceURI);
    }
}
