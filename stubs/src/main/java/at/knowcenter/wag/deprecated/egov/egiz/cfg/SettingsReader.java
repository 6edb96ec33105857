// Stand-in for PDF-AS 3's SettingsReader: the text extraction here needs no settings, so only the
// configuration directory is kept.
package at.knowcenter.wag.deprecated.egov.egiz.cfg;

public class SettingsReader {
    private static String resourcesPath;

    public static void initializeForWeb(String resourcesPath) {
        SettingsReader.resourcesPath = resourcesPath;
    }

    public static String getResourcesPath() {
        return resourcesPath;
    }
}
