/*
 * Turns a JSON object of features into a DevcontainerFeatureSet. Each field name is a feature id,
 * and its value is either a plain string or an object of options. Each pair is handed to
 * DevcontainerFeature.extractFrom. If any step throws, the whole object is read again by a fresh
 * Kotlin-aware ObjectMapper straight into DevcontainerFeatureSet.
 */
package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.TextNode
import com.fasterxml.jackson.module.kotlin.readValue
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.docker.agent.devcontainers.feautures.DevcontainerFeature
import com.intellij.docker.agent.devcontainers.feautures.DevcontainerFeatureSet

internal object FeatureListDeserializer : JsonDeserializer<DevcontainerFeatureSet>() {
  override fun deserialize(p: JsonParser, ctxt: DeserializationContext): DevcontainerFeatureSet {
    val node = p.codec.readTree<JsonNode>(p)
    // Non-object input fails here, before the fallback, so the legacy path only ever sees objects.
    if (!node.isObject) throw JsonMappingException(p, "Json object is expected")
    fun parseLegacy(): DevcontainerFeatureSet {
      val om = ObjectMapper().registerKotlinModule()
      return om.readValue(node.toString())
    }

    // Example: {"a": "1.0"} gives options {version=1.0}; an object value keeps every field, each
    // reduced to its asText form.
    return kotlin.runCatching {
      DevcontainerFeatureSet(node.fields().asSequence().map { (featureId, featureOptions) ->
        featureId to when (featureOptions) {
          is TextNode -> mapOf("version" to featureOptions.textValue())
          else -> featureOptions.fields().asSequence().associate { it.key to it.value.asText() }
        }
      }.map { (featureId, featureOptions) ->
        DevcontainerFeature.extractFrom(p, DevcontainerFeature.JsonModel(featureId, featureOptions))
      }.toList())
    }.getOrElse {
      // Reached on any throwable from the mapping or from extractFrom; the already-read node is
      // serialized back to text for this second parse.
      parseLegacy()
    }
  }
}
