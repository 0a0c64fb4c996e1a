/*
 * Turns a Postman auth JSON object into a PostmanAuth by reading its "type" string, matching it to
 * a PostmanAuthType entry, and reading the attributes stored under a key equal to that type's
 * name. Attributes come either as an array of key/value/type objects or as a plain object whose
 * fields become key/value pairs. A missing or unknown type yields null rather than an error.
 */
package com.intellij.httpClient.postman.converter.deserialization

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuth
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuthAttribute
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuthType

class PostmanAuthDeserializer : JsonDeserializer<PostmanAuth>() {
  override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanAuth? {
    val node = parser.codec.readTree<JsonNode>(parser) ?: return null
    val type = node["type"]?.textValue() ?: return null
    // The match is case-sensitive against the enum constant names, so "OAuth2" finds no entry and
    // yields null.
    val authType = PostmanAuthType.entries.find { it.name == type } ?: return null

    // For {"type":"bearer","bearer":[...]} the list is read from node["bearer"]; a missing key
    // leaves attributes null.
    val attributes = node[authType.name]?.let(::getAttributes)

    return when (authType) {
      PostmanAuthType.apikey -> PostmanAuth(PostmanAuthType.apikey, apikey = attributes)
      PostmanAuthType.awsv4 -> PostmanAuth(PostmanAuthType.awsv4, awsv4 = attributes)
      PostmanAuthType.basic -> PostmanAuth(PostmanAuthType.basic, basic = attributes)
      PostmanAuthType.bearer -> PostmanAuth(PostmanAuthType.bearer, bearer = attributes)
      PostmanAuthType.digest -> PostmanAuth(PostmanAuthType.digest, digest = attributes)
      PostmanAuthType.edgegrid -> PostmanAuth(PostmanAuthType.edgegrid, edgegrid = attributes)
      PostmanAuthType.hawk -> PostmanAuth(PostmanAuthType.hawk, hawk = attributes)
      // noauth carries no attributes even when the JSON has a noauth field.
      PostmanAuthType.noauth -> PostmanAuth(PostmanAuthType.noauth)
      PostmanAuthType.oauth1 -> PostmanAuth(PostmanAuthType.oauth1, oauth1 = attributes)
      PostmanAuthType.oauth2 -> PostmanAuth(PostmanAuthType.oauth2, oauth2 = attributes)
      PostmanAuthType.ntlm -> PostmanAuth(PostmanAuthType.ntlm, ntlm = attributes)
      PostmanAuthType.jwt -> PostmanAuth(PostmanAuthType.jwt, jwt = attributes)
    }
  }

  private fun getAttributes(node: JsonNode): List<PostmanAuthAttribute>? {
    return when {
      node.isArray -> node.mapNotNull { nodeItem ->
        val key = nodeItem["key"]?.textValue() ?: return@mapNotNull null
        val value = nodeItem["value"]?.textValue()
        val type = nodeItem["type"]?.textValue()
        PostmanAuthAttribute(key = key, value = value, type = type)
      }

      else -> node.fields()
        .asSequence()
        .toList()
        .mapNotNull { (key, node) ->
          key?.let { PostmanAuthAttribute(key = key, value = node.textValue()) }
        }
    }
  }
}
