/*
 * Reads a feature-config list, keeping each entry that converts and silently dropping each that
 * does not.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.docker.agent.devcontainers.feautures.DevcontainerFeature.FeatureConfig

class FailSafeFeaturesDeserializer : JsonDeserializer<List<FeatureConfig>>() {
  override fun deserialize(parser: JsonParser, context: DeserializationContext): List<FeatureConfig> {
    val codec = parser.codec as ObjectMapper
    val jsonTree = codec.readTree<JsonNode>(parser)
    val list: MutableList<FeatureConfig> = mutableListOf<FeatureConfig>()
    // Each element converts on its own, so one malformed entry does not drop the rest.
    for (node in jsonTree) {
      try {
        val value = codec.treeToValue(node, FeatureConfig::class.java)
        list.add(value)
      }
      catch (e: Throwable) {
        // ignore
      }
    }
    // Input with no valid entries yields an empty list.
    return list
  }
}
