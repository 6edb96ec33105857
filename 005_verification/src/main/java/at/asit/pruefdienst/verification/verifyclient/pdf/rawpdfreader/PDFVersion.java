/*
 * Holds one parsed revision of a PDF: the document, the byte length of the prefix it was parsed
 * from, and its signature fields keyed by where each signed area ends.
 */
package at.asit.pruefdienst.verification.verifyclient.pdf.rawpdfreader;

import java.util.Map;
import java.util.TreeMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

public class PDFVersion {
  private PDDocument document = null;
  private int docLength = 0;
  /**
   * As a TreeMap it iterates in ascending key order. The setter replaces the map, and the getter
   * returns the stored map itself.
   */
  private Map<Integer, PDSignatureField> sigFieldsOrdered = new TreeMap<>();

  public PDFVersion(PDDocument document, int docLength) {
    this.document = document;
    this.docLength = docLength;
  }
  public int getDocLength() {
    return docLength;
  }
  public PDDocument getDocument() {
    return document;
  }
  public Map<Integer, PDSignatureField> getSigFieldsOrdered() {
    return sigFieldsOrdered;
  }
  public void setSigFieldsOrdered(Map<Integer, PDSignatureField> sigFieldsOrdered) {
    this.sigFieldsOrdered = sigFieldsOrdered;
  }
}
