/*
 * Serializable search hit with a name, a score, a random default id and optional contents.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import kotlinx.serialization.Serializable
import java.util.UUID

@Serializable
data class SearchResultItem(
  val name: String,
  val score: Double,
  val id: String = UUID.randomUUID().toString(),
  val contents: SearchItemContents? = null
) {
  /**
   * The copy keeps name, score and id; only the contents become null.
   */
  fun removeContents() = copy(contents = null)
}
