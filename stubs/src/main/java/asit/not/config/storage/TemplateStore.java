// Stand-in for asit.not's TemplateStore: notification templates by id.
package asit.not.config.storage;

import asit.not.NotificationException;
import asit.not.template.Template;

public interface TemplateStore {
    /** A freshly read template; throws if there is none with this id. */
    Template getTemplate(String id) throws NotificationException;
}
