// Stand-in for PDF-AS 4's Configuration: the settings of cfg/config.properties in its directory.
package at.gv.egiz.pdfas.lib.api;

public interface Configuration {
    String getValue(String key);
}
