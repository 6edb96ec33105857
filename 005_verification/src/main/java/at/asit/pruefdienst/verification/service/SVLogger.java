/*
 * Builds one-line log texts for a verification record. toLogStatement joins document facts (type,
 * hash, size, detection and verification durations) with per-signature check codes, while
 * toErrorLogStatement joins the same document facts with a description of the thrown error. Both
 * catch any Exception raised while building, log it and return what was appended so far, so a
 * formatting failure does not reach the caller. The I18n instance is only used to translate file
 * type details into German.
 */
package at.asit.pruefdienst.verification.service;

import at.asit.pruefdienst.exception.CustomVerifierException;
import at.asit.pruefdienst.exception.VerificationException;
import at.asit.pruefdienst.i18n.I18n;
import at.asit.pruefdienst.verification.SignatureVerificationResult;
import at.asit.pruefdienst.verification.VerificationRecord;
import at.asit.pruefdienst.verification.VerificationType;
import at.iaik.commons.helper.DurationUnitFormatter;
import at.iaik.commons.helper.StorageUnitFormatter;
import at.iaik.commons.util.MiscUtil;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class SVLogger {

    private static final Logger LOG = Logger.getLogger(SVLogger.class);

    /**
     * An i18n object
     */
    private final I18n i18n;

    public SVLogger(I18n i18n) {
        this.i18n = i18n;
    }

    /**
     * If prepDocumentInfos fails the result is empty; if prepResults fails only the document part
     * is returned, because each helper builds its own buffer and hands nothing back until it
     * completes.
     */
    public String toLogStatement(VerificationRecord vRecord) {
        StringBuilder buffer = new StringBuilder();
        try {

            buffer.append(prepDocumentInfos(vRecord));

            buffer.append(prepResults(vRecord));
        } catch (Exception e) {
            LOG.error(e);
        }
        return buffer.toString();
    }

    private String prepResults(VerificationRecord vRecord) {
        StringBuilder buffer = new StringBuilder();
        // The summary over all signatures is written only for two or more; a single signature gets
        // just its own codes, without a # prefix.
        if (vRecord.getNumberOfSignatures() > 0) {
            buffer.append(" | verification results: ");
            if (vRecord.getNumberOfSignatures() > 1) {
                buffer.append("all S=").append(vRecord.areSignaturesValid() ? "OK" : "nOK");
                buffer.append("/C=").append(vRecord.areCertificatesValid() ? "OK" : "nOK");
                // Manifest summaries appear only for XML or mixed records, e.g. two XML signatures
                // with failing certificates give 'all S=OK/C=nOK/M=OK/xdM=OK, '.
                if (MiscUtil.in(vRecord.getTypeOfVerification(), VerificationType.XML,
                        VerificationType.MIXED)) {
                    buffer.append("/M=").append(vRecord.areManifestsValid() ? "OK" : "nOK");
                    buffer.append("/xdM=").append(vRecord.areXMLDSIGManifestsValid() ? "OK" : "nOK");
                }
                buffer.append(", ");
            }
        }
        List<SignatureVerificationResult> results = vRecord.getSignatureVerificationResults();
        // The bound is the signature count, not the list size, so a list shorter than the count
        // throws IndexOutOfBoundsException, caught by the public callers.
        for (int i = 0; i < vRecord.getNumberOfSignatures(); i++) {
            SignatureVerificationResult result = results.get(i);

            if (vRecord.getNumberOfSignatures() > 1) {
                buffer.append("#").append((result.getIndex() + 1)).append(" ");
            }
            if (MiscUtil.in(result.getTypeOfVerification(), VerificationType.CMS,
                    VerificationType.XML, VerificationType.MIXED, VerificationType.ASIC, VerificationType.PDF)) {
                buffer.append("S=").append(result.getSignatureCheckCode()).append("/");
            }
            buffer.append("C=").append(result.getCertificateCheckCode());

            if (MiscUtil.in(result.getTypeOfVerification(), VerificationType.XML)) {
                buffer.append("/M=").append(result.getManifestCheckCode());
                // A code of -1 leaves out the xdM entry.
                if (result.getXmldsigManifestCheckCode() != -1) {
                    buffer.append("/").append("xdM=").append(result.getXmldsigManifestCheckCode());
                }
            }
            // Separator goes only between entries, e.g. '#1 S=0/C=0, #2 S=0/C=1' with no trailing
            // comma.
            if (i < vRecord.getNumberOfSignatures() - 1) {
                buffer.append(", ");
            }
        }
        return buffer.toString();
    }

    public String toErrorLogStatement(VerificationRecord vRecord, Throwable throwable) {
        StringBuffer buffer = new StringBuffer();
        try {

            buffer.append(prepDocumentInfos(vRecord));

            buffer.append(" | ERROR occurred: ");
            buffer.append(prepareThrowableMessage(throwable));
        } catch (Exception e) {
            LOG.error(e);
        }
        return buffer.toString();
    }

    private String prepDocumentInfos(VerificationRecord vRecord) {
        StringBuilder buffer = new StringBuilder();
        // Placeholders are positional: {0} file type, {1} hash algorithm, {2} base64 hash, {3}
        // size, so the printed order differs from the array order.
        MessageFormat mf = new MessageFormat("document hash ({1}): {2} | document type: {0} | document size: {3}");
        String fileDetails = i18n.translate(vRecord.getFileTypeDetails(), Locale.GERMAN);
        // Fixed widths (54 for type plus details, 28 for hash, 10 for size) keep columns aligned
        // across log lines; longer values stay whole, since StringUtils only pads.
        Object[] mfArgs = new Object[] {
                StringUtils.rightPad(vRecord.getFileType().getId()
                        + (MiscUtil.isNotEmpty(fileDetails) ? " (" + fileDetails + ")" : ""), 54),
                vRecord.getFileHashAlgorithm(),
                StringUtils.rightPad(vRecord.getBase64FileHash(), 28),
                StringUtils.leftPad(new StorageUnitFormatter(false, StorageUnitFormatter.SI_SYMBOLS).format(vRecord
                        .getFileSize()), 10) };

        buffer.append(mf.format(mfArgs));
        if (buffer.length() > 0) {
            buffer.append(" | ");
        }
        // Exactly two fraction digits in the default locale's number format, used by both duration
        // formatters.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);

        MessageFormat mfPi = new MessageFormat("detection duration time: {0} | verification duration time: {1}");

        Object[] mfArgsPi = new Object[] {
                StringUtils.leftPad(new DurationUnitFormatter(nf).format(vRecord.getDetectionDurationTime()), 9),
                StringUtils.leftPad(new DurationUnitFormatter(nf).format(vRecord.getVerificationDurationTime()), 9)

        };

        buffer.append(mfPi.format(mfArgsPi));

        return buffer.toString();

    }

    /**
     * Null gives 'not specified'; a VerificationException gets 'error code N ' when its code is
     * defined, then a CustomVerifierException shows its bracketed i18n key, else its message, else
     * toString; other VerificationExceptions show getMessage; any other throwable shows class name
     * and message, e.g. 'java.io.IOException (disk full)'.
     */
    private String prepareThrowableMessage(Throwable throwable) {

        StringBuffer buffer = new StringBuffer();
        if (throwable == null) {
            buffer.append("not specified");
        } else if (throwable instanceof VerificationException) {
            VerificationException ve = (VerificationException) throwable;
            if (VerificationException.ERROR_CODE_UNDEFINED != ve.getErrorCode()) {
                buffer.append("error code ").append(ve.getErrorCode());
                buffer.append(" ");
            }
            if (throwable instanceof CustomVerifierException) {
                CustomVerifierException cve = (CustomVerifierException) throwable;
                if (MiscUtil.isNotEmpty(cve.getVError().getI18nKey())) {
                    buffer.append("[").append(cve.getVError().getI18nKey()).append("]");
                } else if (MiscUtil.isNotEmpty(cve.getMessage())) {
                    buffer.append(cve.getMessage());
                } else {
                    buffer.append(cve.toString());
                }
            } else {
                buffer.append(throwable.getMessage());
            }
        } else {
            buffer.append(throwable.getClass().getName() + " (" + throwable.getMessage() + ")");
        }
        return buffer.toString();
    }
}
