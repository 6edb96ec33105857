package at.asit.pruefdienst.verification.verifyclient.pdf

import at.asit.pruefdienst.config.JConfigMapper
import at.asit.pruefdienst.data.PDFSignatureHandlerConstraint

class AdobePdfFilters(jconfig: JConfigMapper) {
    private val supportAllFilters: Boolean = jconfig.adobeSupportAllFilters
    private val supportedFilters: Array<PDFSignatureHandlerConstraint> = jconfig.adobeSupportedFiltersStr
    private val supportedSubFilters: List<String> = jconfig.adobeSupportedSubFilters
    private val ignoredFiltersStr: Set<String> = jconfig.adobeIgnoredFilters
    private val ignoredSubFiltersStr: Set<String> = jconfig.adobeIgnoredSubFilters
    private val ignoredSubFilterPrefixes: Array<String> = jconfig.adobeIgnoredSubFilterPrefixes
    /**
     * Converted from seconds to milliseconds so it compares directly with diffInMs; for example,
     * 300 s gives 300000 ms.
     */
    private val allowedSigningTimeDifferenceInMs: Long = jconfig.allowedSigningTimeDifferenceInSeconds * 1000L

    /**
     * This acts as a local whitelist to decide, if a not verified signature
     * should be ignored. Otherwise an error is reported.
     * @param filterName signature property filter
     * @param subFilter signature property subFilter
     * @return true if signature must be verified, false if it should be ignored
     */
    fun isSupported(filterName: String?, subFilter: String?): Boolean {
        // When all filters are supported, every filter and subFilter pair passes, including null
        // values.
        if (!supportAllFilters) {
            return supportedFilters.any { it.isAccepted(filterName, subFilter) }
        }
        return true
    }

    /**
     * This acts as a global whitelist to decide, if a not verified signature
     * should be ignored. Otherwise an error is reported.
     * @param filter signature property filter
     * @param subFilter signature property subFilter
     * @return true if the signature should be ignored, false otherwise
     */
    fun isIgnored(filter: String?, subFilter: String?): Boolean {
        // If both filter and subFilter are null, the signature is always ignored.
        if (filter != null || subFilter != null) {
            return when {
                // A matching filter ignores the signature whatever its subFilter is.
                filter in ignoredFiltersStr -> true // ignore the whole field
                // A subFilter is ignored on an exact match or when it starts with any configured
                // prefix.
                subFilter != null -> subFilter in ignoredSubFiltersStr
                        || ignoredSubFilterPrefixes.any { String(subFilter.toByteArray(Charsets.UTF_8), Charsets.UTF_8).startsWith(it) } // ignore all subfilters on a delivered list
                else -> false // activate isAccepted
            }
        }
        return true;
    }

    fun isSubFilterSupported(subFilterName: String): Boolean =
            supportedSubFilters.contains(subFilterName)

    /**
     * The comparison is strict, so a difference exactly equal to the limit is still accepted.
     */
    fun isSigningTimeDiscrepancyOverThreshold(diffInMs: Long): Boolean =
            diffInMs > allowedSigningTimeDifferenceInMs
}
