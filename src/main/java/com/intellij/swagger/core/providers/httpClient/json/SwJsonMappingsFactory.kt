package com.intellij.swagger.core.providers.httpClient.json

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Builds the JSON nodes of a request body schema: its root, and a "definitions" entry that a "#/definitions/<name>" reference reads.
 */
internal class SwJsonMappingsFactory {
    private val myObjectMapper: ObjectMapper = ObjectMapper()

    fun schemaRoot(): ObjectNode = myObjectMapper.createObjectNode()

    fun definition(name: String, schema: String): JsonNode {
        val definitionNode = myObjectMapper.createObjectNode()
        definitionNode.putObject("definitions").set<JsonNode>(name, myObjectMapper.readTree(schema))
        return definitionNode
    }
}
