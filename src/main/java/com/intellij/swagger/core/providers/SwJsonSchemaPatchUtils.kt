package com.intellij.swagger.core.providers

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.model.createDynamicSchemaPatchFor

/**
 * Patches for the bundled JSON schemas. A patch is a JSON tree merged into the schema: objects
 * merge member by member, a member named "~name" removes the member "name", and any other value
 * replaces the one in the schema.
 */
object SwJsonSchemaPatchUtils {
  private val mapper = ObjectMapper()

  /**
   * A secondary part's schema is the format's schema with its root pointed at the part (see
   * [createDynamicSchemaPatchFor]); other types take the schema as it is.
   */
  fun applySuitablePatches(schemaContent: String, specificationType: SwSpecificationType): String {
    val patch = createDynamicSchemaPatchFor(specificationType) ?: return schemaContent
    val schema = mapper.readTree(schemaContent)
    mergeTrees(schema, patch)
    return mapper.writeValueAsString(schema)
  }

  fun mergeTrees(target: JsonNode, patch: JsonNode) {
    when {
      target is ObjectNode && patch is ObjectNode -> patch.fields().forEach { (name, patchValue) ->
        if (name.startsWith("~")) {
          target.remove(name.removePrefix("~"))
          return@forEach
        }
        val targetValue = target.get(name)
        if (targetValue != null && targetValue.isObject && patchValue.isObject) {
          mergeTrees(targetValue, patchValue)
        }
        else {
          target.set<JsonNode>(name, patchValue.deepCopy())
        }
      }
      target is ArrayNode && patch is ArrayNode -> patch.forEach { target.add(it.deepCopy()) }
    }
  }
}
