/*
 * Reads a Postman exec value that is either a single string or a structured value, wrapping a JSON
 * string as ExecString and converting any other node into ExecObject's content through the shared
 * postmanMapper.
 */
package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.treeToValue
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanExec
import com.intellij.httpClient.postman.postmanMapper

class PostmanExecDeserializer : JsonDeserializer<PostmanExec>() {
  override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanExec? {
    val node = parser.codec.readTree<JsonNode>(parser) ?: return null

    return if (node.isTextual) {
      PostmanExec.ExecString(node.textValue())
    }
    else {
      // Every non-text node, arrays included, is converted to ExecObject's parameter type; a shape
      // that does not fit makes treeToValue throw.
      PostmanExec.ExecObject(postmanMapper.treeToValue(node))
    }
  }
}
