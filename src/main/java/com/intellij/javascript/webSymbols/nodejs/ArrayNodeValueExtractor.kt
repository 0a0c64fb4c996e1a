/*
 * Returns a map entry's JSON value when it is an array node, and null for any other node type.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import kotlin.collections.Map.Entry

object ArrayNodeValueExtractor : (Entry<String, JsonNode>) -> ArrayNode? {
  override fun invoke(entry: Entry<String, JsonNode>): ArrayNode? = entry.value as? ArrayNode
}
