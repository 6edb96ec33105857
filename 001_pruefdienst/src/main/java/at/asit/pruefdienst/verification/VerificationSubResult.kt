/*
 * Holds one verification sub-result whose explanation keys are either given directly or built from
 * type, aspect and code.
 */
package at.asit.pruefdienst.verification

data class VerificationSubResult(
    val type: VerificationType,
    val aspect: SubResultAspect,
    val outcome: SubResultOutcome,
    val code: Int? = null,
    private val explanationsKeys_: List<String>? = null,
    val displayMode: SubResultDisplayMode = SubResultDisplayMode.EVERYWHERE,
) {
    init {
        // Without either, building the key would fail on the missing code.
        require(code != null || explanationsKeys_ != null) { "Either code or explanationKeys must be assigned." }
    }

    val explanationKeys: List<String>
        get() = explanationsKeys_ ?: listOf(getExplanationKey())

    private fun getExplanationKey() = when {
        aspect in SubResultAspect.MANIFEST_ASPECTS -> "verification.result.label.checks.${aspect.name.lowercase()}.code${code!!}"
        // Checked after MANIFEST_ASPECTS, so it applies only when that set lacks MANIFEST; it
        // yields an empty key.
        aspect === SubResultAspect.MANIFEST -> ""
        // Reuses the certificate key; type CMS with code 3 gives
        // verification.result.label.checks.cms.certificate.code3.
        aspect === SubResultAspect.QUALIFED_CERTIFICATE -> "verification.result.label.checks.${type.name.lowercase()}.${SubResultAspect.CERTIFICATE.name.lowercase()}.code${code!!}"
        else -> "verification.result.label.checks.${type.name.lowercase()}.${aspect.name.lowercase()}.code${code!!}"
    }
}
