// Stand-in for asit.not's EditorFactory: hands out template editors by kind.
package asit.not.template;

import asit.not.template.wysiwyg.WYSIWYGEditor;

public class EditorFactory {
    private static final EditorFactory INSTANCE = new EditorFactory();

    public static EditorFactory getInstance() {
        return INSTANCE;
    }

    /** A new editor of the kind; "wysiwyg" is the only kind. The caller casts to the kind's class. */
    public Object getEditor(String kind) {
        if (!"wysiwyg".equals(kind)) {
            throw new IllegalArgumentException("Unknown editor: " + kind);
        }
        return new WYSIWYGEditor();
    }
}
