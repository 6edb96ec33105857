package at.asit.pruefdienst.formatdetection.detector.srbpdf;

import at.asit.pruefdienst.data.Profile;
import at.asit.pruefdienst.formatdetection.FormatDetectorResult;
import at.asit.pruefdienst.formatdetection.detector.AbstractFormatDetector;
import at.gv.egiz.pdfas.deprecated.impl.input.ByteArrayPdfDataSourceImpl;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.PDFUtil;
import at.knowcenter.wag.deprecated.egov.egiz.PdfAS;
import at.knowcenter.wag.deprecated.egov.egiz.cfg.SettingsReader;
import at.knowcenter.wag.deprecated.egov.egiz.exceptions.PresentableException;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.Builder;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Base64Utils;

/**
 * This abstract format detect detects Strafrechtlicher Registerauzüge
 * respectively Strafregisterbescheinigungen.
 * <p>
 * There is an implementation needed for each profile of the
 * Strafregisterbescheinigungen, because the extracted textual data will be
 * compared to the profile data, which is needed to detect the document.
 * <p>
 * As source element this implementation needs byte[] documentData.
 * <p>
 * This implementation uses the PDF-AS 3.x framework which has to be present in
 * the classpath during runtime.
 */
@Slf4j
public abstract class AbstractStrafRegBeschFormatDetector extends AbstractFormatDetector {
    /**
     * Shared by every subclass and keyed by the SHA-256 of the PDF bytes, so one PDF tried against
     * several profile detectors is parsed only once. Failures are cached as well. An entry is
     * dropped 30 seconds after it was last read or written.
     */
    private static Cache<String, CachedPdfAs3Result> pdfAs3ResultCache = CacheBuilder.newBuilder().expireAfterAccess(30, TimeUnit.SECONDS).build();

    /**
     * Calculates the hash value of the given document data. In case of an
     * internal error an error will be put into log and a random UUID will be
     * returned.
     * 
     * @param documentData any data of a document.
     * @return the BASE64 encoded SHA-256 hash of given document data. In failure
     *         case a random UUID.
     */
    private String calcDocumentHash(byte[] documentData) {
        String ret;

        try {
            // The hash is the cache key, so identical document bytes always map to the same entry.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            ret = Base64Utils.encodeToString(digest.digest(documentData));
        }
        catch (NoSuchAlgorithmException e) {
            log.error("Can not caluclate hash value for caching. Use random value", e);
            // A random UUID is a key that no later call will produce, so this document is never
            // served from the cache.
            ret = UUID.randomUUID().toString();
        }

        return ret;
    }

    /**
     * Extracts the textual content from the given documents data. This method
     * evaluates the hash value of the documents data and queries an internal cache. In case of an
     * cache miss the given documents data will be processed by the PDF-AS 3.x
     * framework.
     * 
     * @param documentData the data of a document from which the textual result will be extracted.
     * @return the textual extraction of the input data by using PDF-AS framework.
     * @throws PresentableException in case of processing error.
     */
    private String extractTextualContent(byte[] documentData) throws PresentableException {
        String documentHash = calcDocumentHash(documentData);
        CachedPdfAs3Result cachedResult = pdfAs3ResultCache.getIfPresent(documentHash);

        if (cachedResult != null) {
            log.debug("Find cached PDF-AS-3 result. Using this ... ");
            // We have a result from a previous evaluation

            if (cachedResult.getError() != null) {
                // Every caller within the cache window gets the same exception instance, and the
                // PDF is not parsed again.
                throw cachedResult.getError();
            } else {
                return cachedResult.getTextualResult();
            }
        } else {
            log.debug("Find no cached PDF-AS-3 result. Extracting text from PDF ... ");
            // Invoke PDF-AS
            try {
                String textualContent = PdfAS.extractNormalizedTextTextual(new ByteArrayPdfDataSourceImpl(documentData));
                log.trace("extracted text: \"" + textualContent + "\"");

                pdfAs3ResultCache.put(documentHash, CachedPdfAs3Result.builder().textualResult(textualContent).build());

                return textualContent;
            }
            catch (PresentableException e) {
                log.debug("PDF-AS 3.x text extraction error with errorCode={} and msg={} ", e.getErrorCode(),
                        e.getMessage());
                // The failure is cached so the other profile detectors reject this PDF without
                // running the extraction again.
                pdfAs3ResultCache.put(documentHash, CachedPdfAs3Result.builder().error(e).build());
                throw e;
            }
            catch (Throwable e) {
                log.info("Can not extact text by using PDF-AS 3.x ... ", e);
                // Any other throwable, including Errors, is wrapped with code 99. Callers and the
                // cache then only ever see a PresentableException.
                PresentableException error = new PresentableException(99, e);
                pdfAs3ResultCache.put(documentHash, CachedPdfAs3Result.builder().error(error).build());
                throw error;
            }
        }
    }

    /**
     * Falls the given input candidate is of type byte[] and it holds PDF data
     * it will be checked it is signed by the correct profile for Strafrechtliche
     * Registerauszüge or Strafregisterbescheinigungen.
     */
    @Override
    public FormatDetectorResult accept(Object candidate) {
        FormatDetectorResult result = formatDetectorResultFactory.create(candidate, this);

        if (candidate != null && candidate instanceof byte[]) {
            byte[] documentData = (byte[]) candidate;

            if (!PDFUtil.isPDF(documentData)) {
                // candidate is no PDF file.
                return result.reject();
            }

            // 1 Extracting text from PDF document
            final String pdfasDir = MiscUtil
                    .removeSucceedingSlash(jConfigMapper.getPDFASConfiguration("resource.path"));
            String extractedText;
            try {
                // Runs on every call, even when the text comes from the cache. If initialisation
                // fails, the candidate is rejected instead of the exception propagating.
                SettingsReader.initializeForWeb(pdfasDir);
                extractedText = null;
            }
            catch (Exception ex) {
                // can not init pdf as
                log.error("coult not init pdf as", ex);
                return result.reject();
            }

            try {
                extractedText = extractTextualContent(documentData);
            }
            catch (PresentableException e) {
                log.info("Unable to extract textual content from given PDF. It is no " + getFriendlyName());
                return result.reject();
            }

            // 2 check for "Aussteller" and "serialnumber" and profile (if specified)
            Profile srbProfile;

            try {
                // The profile is read again from its file on each call.
                srbProfile = new Profile(getProfileFileName());
            }
            catch (IOException ex) {
                log.warn("Unable to read profile from config file.", ex);
                return result.reject();
            }

            final Properties prop = srbProfile.getProperties();
            final String idByProfile = prop.getProperty("identify_by_profile");
            final String idByVerfahren = prop.getProperty("identify_by_verfahren");
            final String verfahren = prop.getProperty("define_verfahren");
            final String verfahrenLabel = prop.getProperty("define_verfahren_label");
            final String nextEntry = prop.getProperty("define_next_entry_in_signature");

            final String aussteller = prop.getProperty("define_aussteller");
            final String serialnumber = prop.getProperty("define_serialnumber");
            boolean accepted = false;

            // Only the exact value "on" enables this check; any other value skips it.
            if (idByProfile.equals("on")) {
                accepted = srbProfile.matches(extractedText);
                if (!accepted) {
                    log.debug("SRB profile does not match the extracted text.");
                    return result.reject();
                }
            }

            if (idByVerfahren.equals("on")) {
                // The last occurrence of the label is used. For example, with the label at index
                // 100 and the next entry 25 characters after it, the examined text is
                // substring(100, 125).
                int indexVerfahren = extractedText.lastIndexOf(verfahrenLabel);
                if (indexVerfahren < 0) {
                    log.debug("\"verfahren\" not found.");
                    return result.reject();
                }

                // This index is relative to indexVerfahren, which is why it is added back when the
                // substring is cut.
                int indexDatum = extractedText.substring(indexVerfahren).indexOf(nextEntry);
                if (indexDatum < 0) {
                    log.debug("Next signature table entry not found.");
                    return result.reject();
                }

                String targetString = extractedText.substring(indexVerfahren, indexVerfahren + indexDatum);
                if (targetString.contains(verfahren)) {
                    accepted = true;
                } else {
                    accepted = false;
                }

                if (!accepted) {
                    log.debug("TargetString not found.");
                    return result.reject();
                }
            }

            // Issuer and serial number are always checked, whatever the two switches say, and this
            // result overwrites the earlier ones.
            accepted = extractedText.contains(aussteller) && extractedText.contains(serialnumber);

            if(!accepted) {
                log.debug("Aussteller \"" + aussteller + "\" / Serialnumber \"" + serialnumber + "\" not found.");
            }

            // 3 Return result
            result.setSigned(accepted);
            // A PDF that fails here is still returned as this result, with both flags false,
            // rather than through reject().
            result.setAccepted(accepted);

            return result;
        }

        return result.reject();
    }

    /**
     * @return the filename of the profile file with respect to the classpath.
     */
    public abstract String getProfileFileName();

    /**
     * @return returns complete name of concrete implementation of format
     *              detector without package name.
     */
	public abstract String getFriendlyName();

    /**
     * Represents the result of the textual extraction by using PDF-AS 3.x framework.
     */
    @Builder
    @Getter
    static class CachedPdfAs3Result {
        /**
         * Set on success; in that case error stays null.
         */
        String textualResult;

        /**
         * Set on failure; in that case textualResult stays null.
         */
        PresentableException error;
    }
}
