package at.asit.pruefdienst.verification.filter

import at.asit.pruefdienst.config.JConfigMapper

/**
 * This factory only creates filters that are registered in the configuration for the given format ID.
 */
class VerifyFilterFactory(
    private val jConfigMapper: JConfigMapper
) {
    companion object {
        private val ERROR_MSG =
            "Declared class does not implement ${OfficialSignatureFilter::class.java.name}"
    }

    /**
     * @param formatId The format ID for which to get the filter for.
     */
    fun create(formatId: String): List<OfficialSignatureFilter> {
        try {
            val verifyFilterImplFromFormatId = jConfigMapper
                .getVerifyFilterImplFromFormatId(formatId)

            // Configured class names are loaded and built through their no-argument constructors,
            // in the configured order. An empty configuration gives an empty list. Any class that
            // is not an OfficialSignatureFilter fails the whole call.
            return verifyFilterImplFromFormatId
                .map { Class.forName(it).newInstance() }
                .map { it as? OfficialSignatureFilter
                    ?: throw VerifyFilterConfigurationException(ERROR_MSG) }
        } catch (e: InstantiationException) {
            // These reflection failures are rewrapped, so callers see a
            // VerifyFilterConfigurationException with the original as cause.
            throw VerifyFilterConfigurationException(e.message, e)
        } catch (e: IllegalAccessException) {
            throw VerifyFilterConfigurationException(e.message, e)
        } catch (e: ClassNotFoundException) {
            throw VerifyFilterConfigurationException(e.message, e)
        }
    }
}
