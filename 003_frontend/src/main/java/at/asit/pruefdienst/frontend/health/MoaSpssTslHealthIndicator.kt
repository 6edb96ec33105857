/*
 * Spring health indicator that sends a GET to the configured MOA-SPSS TSL check URL and lets
 * HandleResponse turn the reply into UP or DOWN with details.
 */
package at.asit.pruefdienst.frontend.health

import org.apache.http.client.methods.RequestBuilder
import org.apache.http.impl.client.CloseableHttpClient
import org.apache.http.impl.client.HttpClientBuilder
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.actuate.health.Health
import org.springframework.boot.actuate.health.HealthIndicator
import org.springframework.stereotype.Component

@Component
class MoaSpssTslHealthIndicator(@Autowired private val moaSpssTslCheckUrl: String?) : HealthIndicator {
    companion object {
        private val log = LoggerFactory.getLogger(MoaSpssTslHealthIndicator::class.java)
    }

    override fun health(): Health {
        try {
            log.trace("Requesting MOA-SPSS Healthcheck: {}", moaSpssTslCheckUrl)
            // A null or empty URL skips the request, and any failure is logged; both end in
            // UNKNOWN rather than DOWN.
            if (!moaSpssTslCheckUrl.isNullOrEmpty()) {
                // A new client is built for each check and closed by use once the handler has run.
                val client: CloseableHttpClient = HttpClientBuilder.create().build()
                return client.use { it.execute(RequestBuilder.get(moaSpssTslCheckUrl).build(), HandleResponse) }
            }
        } catch (e: Exception) {
            log.warn("Can not perform MOA-SPSS Healthcheck", e)
        }
        return Health.unknown().build()
    }
}
