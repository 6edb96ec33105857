// Stand-in for asit.not's StyleSheetStore: the versions of a notification stylesheet.
package asit.not.config.storage;

import asit.not.NotificationException;

public interface StyleSheetStore {
    /** The newest version (highest sv, then highest tv) of the stylesheet. */
    StyleSheetHistory getLatestHistory(String styleSheetId) throws NotificationException;

    /** The version of the stylesheet for schema version sv and template version tv. */
    StyleSheetHistory getHistory(String styleSheetId, int sv, int tv) throws NotificationException;
}
