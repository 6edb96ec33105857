package at.asit.pruefdienst.verification.verifyclient.pdf.rawpdfreader;

import com.google.common.collect.Iterables;
import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

/**
 * Parses the incremental pdf updates when filesize is known
 */
public class RawPDFReader implements AutoCloseable {

  private static final Logger LOGGER = Logger.getLogger(RawPDFReader.class);
  private static final byte[] PATTERN_EOF = {0x25, 0x25, 0x45, 0x4f, 0x46};// "%%EOF"
  private static final byte[] PATTERN_LINEARIZED = {0x2f, 0x4c, 0x69, 0x6e, 0x65, 0x61, 0x72, 0x69, 0x7a, 0x65, 0x64};// "/Linearized"
  private final List<PDFVersion> parsedPDFVersions = new ArrayList<>();
  private final List<String> signatureCoversDoc = new ArrayList<>();
  private boolean docChangedAfterLastSig = false;

  /**
   * Each %%EOF ends one revision. Revisions are parsed from newest to oldest. The walk continues
   * only while a revision ends exactly where its latest signature's signed area ends, and it stops
   * at the first revision without signatures.
   */
  public RawPDFReader(byte[] pdf) throws IOException {
    //"/Linearized" should be first in file, just search in first 1024 bytes
    boolean isLinearized = !KMP.indexOf(pdf, Math.min(1024, pdf.length), PATTERN_LINEARIZED, false).isEmpty();
    List<Integer> versionEndOffsets = KMP.indexOf(pdf, pdf.length, PATTERN_EOF, true);
    if(versionEndOffsets.isEmpty()) {
      throw new IOException("Invalid PDF file. No EOF marker.");
    }
    // In a linearized file the first marker is not treated as the end of a revision. It is dropped
    // only when another marker remains.
    if(isLinearized && versionEndOffsets.size()>1) {
      //if file is linearized, skip the first EOF marker
      versionEndOffsets.remove(0);
    }
    LOGGER.debug("PDF len: " + pdf.length + " bytes, linearized: " + isLinearized + ", " + versionEndOffsets.size() + " versions.");

    for(int version = versionEndOffsets.size(); version-- > 0; ){
      // For example, a marker at offset 1000 gives 1005, or 1007 when CR LF follows.
      int docLength = versionEndOffsets.get(version) + PATTERN_EOF.length;
      //Include a trailing 0x0d 0x0a, 0x0d or 0x0a after the EOF marker
      if(docLength < pdf.length){
        if((docLength + 1) < pdf.length && pdf[docLength] == 0x0d && pdf[docLength + 1] == 0x0a) {
          docLength += 2;
        } else if(pdf[docLength] == 0x0d || pdf[docLength] == 0x0a) {
          docLength += 1;
        }
      }

      // The documents stay open for the callers and are closed with this reader.
      final PDDocument document = getPDDocumentFromStream(pdf, docLength);
      final PDFVersion pdfVersion = new PDFVersion(document, docLength);
      final List<PDSignatureField> sigFields = document.getSignatureFields();
      //order signatures
      Map<Integer, PDSignatureField> sigFieldsOrdered = new TreeMap<>();
      for (PDSignatureField sigField : sigFields) {
        final PDSignature signature = sigField.getSignature();
        if(signature != null){
          //the endpos is the end of the signed area
          final int[] byteRange = signature.getByteRange();
          // For a byte range of [0, 840, 960, 1200] the key is 2160. Fields whose signed areas
          // end at the same offset overwrite each other.
          sigFieldsOrdered.put(calcEndOfSignedArea(byteRange), sigField);
        }
      }
      pdfVersion.setSigFieldsOrdered(sigFieldsOrdered);
      parsedPDFVersions.add(pdfVersion);
      if (sigFieldsOrdered.isEmpty()) {
        //Don't parse further versions that do not touch at least one signature.
        break;
      }

      // The TreeMap order makes this the signature whose signed area reaches furthest into the
      // file.
      final Map.Entry<Integer, PDSignatureField> sig = Iterables.getLast(sigFieldsOrdered.entrySet());
      if(sig.getKey() == docLength) {
        LOGGER.debug("Signature " + sig.getValue().getPartialName() + " covers whole document.");
        signatureCoversDoc.add(sig.getValue().getPartialName());
      } else if(version == versionEndOffsets.size() - 1 && !sigFieldsOrdered.containsKey(docLength)){
        //no signature as last revision
        docChangedAfterLastSig = true;
        LOGGER.debug("Document has been modified after last signature.");
        break;
      } else {
        break;
      }
    }
  }

  @Override
  public void close() throws Exception {
    for(final PDFVersion pdfVersion : parsedPDFVersions){
      if(pdfVersion.getDocument() != null ) {
        pdfVersion.getDocument().close();
      }
    }

  }

  /**
   * Expects at least four comma-separated integers without spaces. Otherwise parseInt or the index
   * access throws.
   */
  public static int calcEndOfSignedArea(final String byteRange){
    final String[] ranges = byteRange.split(",");
    return Integer.parseInt(ranges[2]) + Integer.parseInt(ranges[3]);
  }

  public static int calcEndOfSignedArea(final int[] byteRange){
    return byteRange[2] + byteRange[3];
  }

  /**
   * Parses the first docLength bytes of the pdf as a document.
   *
   * @return the parsed document
   */
  private PDDocument getPDDocumentFromStream(final byte[] pdf, int docLength) throws IOException{
    // Only the first docLength bytes are handed to the parser, so each revision is read as if the
    // file ended there.
    try (final InputStream pdfStream = ByteSource.wrap(pdf).slice(0, docLength).openStream())
    {
      final NonSequentialPDFParserExtension parser = new NonSequentialPDFParserExtension(pdfStream);
      // parse the pdf
      parser.parse();
      final PDDocument document = parser.getPDDocument();
      parser.initXrefTrailer();
      return document;
    }
  }

  public List<PDFVersion> getParsedPDFVersions() {
    return parsedPDFVersions;
  }

  public List<String> getSignatureCoversDoc() {
    return signatureCoversDoc;
  }

  public boolean isDocChangedAfterLastSig() {
    return docChangedAfterLastSig;
  }
}
