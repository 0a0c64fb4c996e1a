/*
 * Reads a Postman request URL from JSON in one of two forms. A text node becomes a UrlString kept
 * exactly as written. Any other node becomes a UrlObject, filled member by member. Host, path,
 * query and variable go through the shared postmanMapper, so their own deserializers apply;
 * PostmanHost's, for example, accepts a string or a list of parts.
 */
package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.treeToValue
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanHost
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanPath
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanQuery
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanUrl
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanVariable
import com.intellij.httpClient.postman.postmanMapper

/**
 * A URL written as a string, or as an object with its parts.
 */
class PostmanUrlDeserializer : JsonDeserializer<PostmanUrl>() {
  /**
   * A member that is absent leaves its UrlObject field null. Port is read with asText, so a
   * numeric port such as 8080 becomes "8080".
   */
  override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanUrl? {
    val node = parser.codec.readTree<JsonNode>(parser) ?: return null
    // A string URL is not split into parts here.
    if (node.isTextual) return PostmanUrl.UrlString(node.textValue())
    // The parts are read one by one: reading UrlObject as a whole would come back here.
    return PostmanUrl.UrlObject(
      raw = node["raw"]?.textValue(),
      protocol = node["protocol"]?.textValue(),
      host = node["host"]?.let { postmanMapper.treeToValue<PostmanHost>(it) },
      path = node["path"]?.let { postmanMapper.treeToValue<PostmanPath>(it) },
      port = node["port"]?.asText(),
      query = node["query"]?.let { postmanMapper.treeToValue<List<PostmanQuery>>(it) },
      hash = node["hash"]?.textValue(),
      variable = node["variable"]?.let { postmanMapper.treeToValue<List<PostmanVariable>>(it) },
    )
  }
}
