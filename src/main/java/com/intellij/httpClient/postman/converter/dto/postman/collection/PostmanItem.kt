/*
 * Reads the entries of a collection tree. The base deserializer picks the subtype from the node
 * and hands that same node to postmanMapper. Each ItemGroup's item list passes through the base
 * deserializer again, so nested folders are read recursively.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.module.kotlin.treeToValue
import com.intellij.httpClient.postman.postmanMapper

/**
 * An entry of a collection: a request (with its saved responses and scripts) or a folder of
 * entries.
 */
@JsonDeserialize(using = PostmanItem.Deserializer::class)
sealed class PostmanItem {
  abstract val name: String?

  @JsonDeserialize(using = JsonDeserializer.None::class)
  data class Item(
    override val name: String? = null,
    val request: PostmanRequest,
    val event: List<PostmanEvent>? = null,
    val response: List<PostmanResponse>? = null,
  ) : PostmanItem()

  /**
   * JsonDeserializer.None on both subtypes lets postmanMapper bind them as plain data classes.
   * Without it they would inherit the base deserializer, which would be called again on the same
   * node.
   */
  @JsonDeserialize(using = JsonDeserializer.None::class)
  data class ItemGroup(
    override val name: String? = null,
    val item: List<PostmanItem> = emptyList(),
    val description: PostmanDescription? = null,
    val auth: PostmanAuth? = null,
  ) : PostmanItem()

  /**
   * An entry with "item" is a folder, anything else a request.
   */
  class Deserializer : JsonDeserializer<PostmanItem>() {
    override fun deserialize(parser: JsonParser, context: DeserializationContext): PostmanItem {
      val node = parser.codec.readTree<JsonNode>(parser)
      // A folder with an empty item array still counts as a folder, since only the presence of the
      // member is checked.
      return if (node.has("item")) postmanMapper.treeToValue<ItemGroup>(node) else postmanMapper.treeToValue<Item>(node)
    }
  }
}
