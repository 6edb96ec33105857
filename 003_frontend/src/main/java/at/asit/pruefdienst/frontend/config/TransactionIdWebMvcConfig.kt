package at.asit.pruefdienst.frontend.config

import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse

import java.util.UUID

import org.slf4j.LoggerFactory
import org.slf4j.MDC
import org.springframework.context.annotation.Configuration
import org.springframework.web.servlet.HandlerInterceptor
import org.springframework.web.servlet.config.annotation.InterceptorRegistry
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer

@Configuration
class TransactionIdWebMvcConfig : WebMvcConfigurer {

    companion object {
        /**
         * Name of the MDC logging variable holding the transactionId
         */
        const val MDC_TRANSACTION_ID = "exchangeId"

        /**
         * Value (normal) or any prefix (wildcard) for that transactionId will be enforced and replaced
         */
        val PREFIX_ENFORCE_TXID = listOf("/services/", "/file-upload")
        private val log = LoggerFactory.getLogger(TransactionIdWebMvcConfig::class.java)
    }

    override fun addInterceptors(registry: InterceptorRegistry) {

        registry.addInterceptor(object : HandlerInterceptor {
            override fun preHandle(req: HttpServletRequest, resp: HttpServletResponse, h: Any): Boolean {
                // put the transactionId of this request into the logging context
                MDC.put(MDC_TRANSACTION_ID, getTxId(req))
                // Returning true lets the request continue to its handler.
                return true
            }

            override fun afterCompletion(
                req: HttpServletRequest,
                resp: HttpServletResponse,
                h: Any,
                error: Exception?
            ) {
                // Servlet threads are pooled, so the id is cleared after each request; a leftover
                // value would tag the next request's log lines with this id.
                MDC.remove(MDC_TRANSACTION_ID)
            }
        })

    }

    /**
     * Get the txId stored in the session, or a new TxId if there is none stored yet.
     * For prefixes in PREFIX_ENFORCE_TXID, a new txId is always stored in the session and returned.
     **/
    private fun getTxId(req: HttpServletRequest): String {
        val newTxId = UUID.randomUUID().toString()
        // Reading the session creates one if none exists. Without a stored id, the fresh id is
        // used but not saved, so each such request logs a different id.
        val storedTxId = req.session.getAttribute(MDC_TRANSACTION_ID) as? String ?: newTxId

        // enforce prefixes
        val matchingPrefixes = PREFIX_ENFORCE_TXID.filter { req.servletPath.startsWith(it) }
        // A match on any listed prefix starts a new id and saves it, so later requests in the same
        // session reuse that id.
        return if (!matchingPrefixes.isEmpty()) {
            log.trace("Inject new transactionId: {} for contextPath: {}", newTxId, req.servletPath)
            req.session.setAttribute(MDC_TRANSACTION_ID, newTxId)
            newTxId
        } else {
            log.trace("Inject existing transactionId: {} for contextPath: {}", storedTxId, req.servletPath)
            storedTxId
        }
    }


}
