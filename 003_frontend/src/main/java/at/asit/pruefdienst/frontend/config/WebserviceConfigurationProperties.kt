/*
 * Binds the pruefdienst.webservice settings; when they are unset, schema validation defaults to
 * BOTH and no published endpoint URL is given.
 */
package at.asit.pruefdienst.frontend.config

import org.apache.cxf.annotations.SchemaValidation.SchemaValidationType
import org.springframework.boot.context.properties.ConfigurationProperties

@ConfigurationProperties("pruefdienst.webservice")
data class WebserviceConfigurationProperties(
        val schemaValidationType: SchemaValidationType = SchemaValidationType.BOTH,
        val publishedEndpointUrl: String? = null
)
