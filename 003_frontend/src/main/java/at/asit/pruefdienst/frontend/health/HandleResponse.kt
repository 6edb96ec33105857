/*
 * Turns the HTTP reply of a remote check into a Spring Boot actuator Health. An HTTP 200 gives UP
 * and any other status gives DOWN. In both cases the body is parsed as JSON and flattened by
 * addKeys into a map of dotted keys to text values, which injectDetails attaches as details.
 */
package at.asit.pruefdienst.frontend.health

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.node.ValueNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

import org.apache.http.HttpEntity
import org.apache.http.HttpResponse
import org.apache.http.client.ResponseHandler
import org.apache.http.util.EntityUtils
import org.slf4j.LoggerFactory
import org.springframework.boot.actuate.health.Health
import org.springframework.http.HttpStatus

object HandleResponse : ResponseHandler<Health> {
    val log = LoggerFactory.getLogger(MoaSpssTslHealthIndicator::class.java)

    val mapper = jacksonObjectMapper()


    override fun handleResponse(response: HttpResponse): Health {
        if (response.statusLine.statusCode == HttpStatus.OK.value()) {
            return injectDetails(Health.up(), response.entity).build()
        }
        return injectDetails(Health.down(), response.entity).build()
    }


    fun injectDetails(builder: Health.Builder, entity: HttpEntity): Health.Builder {
        try {
            val details = mutableMapOf<String, String>()


            // Any read or parse error lands in the catch below, so the builder keeps its UP or
            // DOWN status with no details and only a warning is logged.
            val node: JsonNode = mapper.readTree(EntityUtils.toString(entity))
            addKeys("", node, details)

            builder.withDetails(details)
        } catch (e: Exception) {
            log.warn("Can not parse details from MOA-SPSS TSL state", e)

        }
        return builder
    }


    // Flattens the JSON tree into dotted-path keys with their text values
    fun addKeys(currentPath: String, json: JsonNode, details: MutableMap<String, String>) {
        val pathPrefix = if (currentPath.isEmpty()) {
            ""
        } else {
            "$currentPath."
        }

        when {
            // Example: {"db":{"ok":true},"n":3} recurses into "db" with path "db" and yields
            // "db.ok"="true" and "n"="3"; nodes that are neither objects nor value nodes, such as
            // arrays, add no entry.
            json.isObject -> {
                val jObject = json as ObjectNode
                val iter = jObject.fields()
                iter.forEach {
                    val childPath = pathPrefix + it.key
                    addKeys(childPath, it.value, details)
                }
            }
            json.isValueNode -> {
                // Get node as value node
                val jValue = json as ValueNode
                details.put(currentPath, jValue.asText())
            }
        }
    }
}
