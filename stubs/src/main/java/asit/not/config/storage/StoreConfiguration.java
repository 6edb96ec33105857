// Stand-in for asit.not's StoreConfiguration: where templates, stylesheets and authorities are kept.
package asit.not.config.storage;

import asit.not.NotificationException;

public interface StoreConfiguration {
    TemplateStore getTemplateStore() throws NotificationException;

    StyleSheetStore getStyleSheetStore() throws NotificationException;

    AuthorityStore getAuthorityStore() throws NotificationException;
}
