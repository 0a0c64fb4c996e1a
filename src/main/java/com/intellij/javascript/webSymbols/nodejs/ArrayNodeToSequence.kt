/*
 * Turns a Jackson array node into a lazy sequence that reads from its element iterator.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode

object ArrayNodeToSequence : (ArrayNode) -> Sequence<JsonNode> {
  override fun invoke(it: ArrayNode): Sequence<JsonNode> = it.elements().asSequence()
}
