package com.intellij.docker.agent.fix

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import com.github.dockerjava.api.model.Volume

/**
 * docker-java writes a [Volume] as its path text but reads it only from a {"path": ...} object, so
 * a volume the daemon sends as text (e.g. a mount's "Destination") cannot be read. This teaches the
 * mapper both forms.
 */
fun ObjectMapper.withFixedVolumeDeserialization(): ObjectMapper =
  registerModule(SimpleModule("FixedVolumeDeserialization").addDeserializer(Volume::class.java, VolumeDeserializer()))

private class VolumeDeserializer : JsonDeserializer<Volume>() {
  override fun deserialize(parser: JsonParser, context: DeserializationContext): Volume? {
    if (parser.currentToken == JsonToken.VALUE_STRING) return Volume(parser.text)
    val node = parser.codec.readTree<JsonNode>(parser)
    val path = node?.get("path")?.asText() ?: return null
    return Volume(path)
  }
}
