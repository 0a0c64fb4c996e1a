/*
 * Returns the text of a JSON text node, or null for any other node type.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.TextNode

object TextNodeValueExtractor : (JsonNode) -> String? {
  override fun invoke(it: JsonNode): String? = (it as? TextNode)?.asText()
}
