/*
 * Fixed set of annotation message keys for verification records; every entry leaves its code null,
 * as none passes one.
 */
package at.asit.pruefdienst.verification

enum class VerificationRecordAnnotation(
    override val key: String,
    override val code: Int? = null,
) : AnnotationEntry {
    ADOBECMS_SOME_SKIPPED_BECAUSE_NOT_SUPPORTED("annotation.adobecms.someskippedbecausenotsupported"),
    ADOBECMS_SOME_SKIPPED_DUE_TO_ERROR("annotation.adobecms.someskippedduetoerror"),
    ADOBECMS_SKIPPED("annotation.adobecms.skipped"),
    PDFAS_UNABLE_TO_PROCESS_DOCUMENT("annotation.pdfas.unabletoprocessdocument"),
    PDFAS_SKIPPED("annotation.pdfas.skipped"),
}
