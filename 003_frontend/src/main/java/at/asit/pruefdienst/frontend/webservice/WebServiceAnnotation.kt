package at.asit.pruefdienst.frontend.webservice

import at.asit.pruefdienst.verification.AnnotationEntry

/**
 * Annotations reported by the web service.
 *
 * @property anKey the property key containing a human readable description. This property must be resolved in a resource
 * bundle.
 * @property anCode an associated codified identifier, if any.
 */
enum class WebServiceAnnotation(private val anKey: String, private val anCode: Int? = null) : AnnotationEntry {
    CERTIFICATE_QUALITY_NOTQUALIFIED("verification.result.label.certificate.quality.notqualified", 8814),

    /**
     * No code is given here, so code is null for this entry.
     */
    OFFICIAL_SIGNATURE_CERTIFICATE("verification.result.label.certificate.quality.officialsignaturenotqualified"),

    OFFICIAL_SIGNATURE_CERTIFICATE_QUALIFIED_CERTIFICATE("verification.result.label.certificate.quality.officialsignaturequalified"),

    CERTIFICATE_QUALITY_QUALIFIED("verification.result.label.certificate.quality.qualified", 8815),

    CERTIFICATE_QUALITY_QUALIFIED_SRC_TSL("verification.result.label.certificate.quality.qualified.src.TSL", 8817),
    CERTIFICATE_QUALITY_QUALIFIED_SRC_CERT("verification.result.label.certificate.quality.qualified.src.cert", 8818),

    /**
     * The TSL and certificate sources share code 8816, so only the key tells them apart.
     */
    SECURE_SIGNATURE_CREATION_DEVICE_TSL("verification.result.label.secure.signature.creation.device.src.TSL", 8816),
    SECURE_SIGNATURE_CREATION_DEVICE_CERT("verification.result.label.secure.signature.creation.device.src.cert", 8816),

    ;

    /**
     * Must resolve in a resource bundle to give the human-readable text.
     */
    override val key: String
        get() = anKey

    override val code: Int?
        get() = anCode
}
