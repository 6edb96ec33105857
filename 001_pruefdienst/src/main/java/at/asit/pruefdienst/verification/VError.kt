/*
 * Error catalogue pairing a numeric code with an optional message key. Codes are not unique:
 * FORMAT_DETECTION_FAILED and VERIFICATION_FAILED both use 4999 and differ only in their keys, so
 * a lookup by code alone cannot tell them apart. Constants are not ordered by code.
 */
package at.asit.pruefdienst.verification

enum class VError
(
    val code: Int,
    private val i18nKey_: String? = null,
) {
    verification_result_asic_same_file_twice(
        17, "errors.exceptions.asic.samenamefiles"
    ),
    EXCEPTION_REQUEST_NODOCUMENT_DETAIL(1901, "EXCEPTION.REQUEST.NODOCUMENT.DETAIL"),
    EXCEPTION_REQUEST_TRUSTPROFILE(1903, "EXCEPTION.REQUEST.TRUSTPROFILE"),
    EXCEPTION_REQUEST_LANGUAGE(1904, "EXCEPTION.REQUEST.LANGUAGE"),
    EXCEPTION_REQUEST_PDFReport(1905,"EXCEPTION.REQUEST.PDFReport"),
    EXCEPTION_REQUEST_VERSION(1906, "EXCEPTION.REQUEST.VERSION"),
    FILE_NOT_SIGNED(2100, "messages.form.filenotsigned"),
    DOCUMENT_EXCEEDS_MAX_SIZE(4900, null),
    REQUEST_EXCEEDS_MAX_AMOUNT_DOCUMENTS(2105, null),
    FILE_NAME_INVALID(2106, "uploadform.valid-file-name-error"),
    messages_protecteddocument_text(
        2200,
        "messages.protecteddocument.text"
    ),
    errors_exceptions_modifiedaftersignature_pdfas_text(2201, null),
    errors_exceptions_pdfcontainsnonbinsigs_text(2202, null),
    messages_pdfas_unabletoprocessdocument_text(
        2204,
        "messages.pdfas.unabletoprocessdocument.text"
    ),
    messages_srbnotsupported_text(2208, "messages.srbnotsupported.text"),
    DETACHED_SIG_TYPE_UNSUPPORTED(2209, null),
    EXCEPTION_OPERATION_SIGN_RESPONSE(3900, "EXCEPTION.OPERATION.SIGN.RESPONSE"),
    FORMAT_DETECTION_FAILED(
        4999,
        "messages.form.formatdetection-error"
    ),
    VERIFICATION_FAILED(4999, "messages.form.verification-error");

    // The key is computed on every access. Constants declared with a null key fall back to the
    // code, so DOCUMENT_EXCEEDS_MAX_SIZE yields "service.error.4900".
    val i18nKey: String
        get() = i18nKey_ ?: "service.error.$code"
}
