/*
 * Declares the kinds of search a chat search request can name, each sent and read in JSON under
 * its lower-case serial name.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SearchType {
  @SerialName("actions")
  ACTIONS,

  @SerialName("symbols")
  SYMBOLS,

  @SerialName("classes")
  CLASSES,

  @SerialName("files")
  FILES,

  @SerialName("methods")
  METHODS,
}
