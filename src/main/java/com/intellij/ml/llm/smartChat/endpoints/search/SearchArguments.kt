/*
 * Holds the search type and query text of a search request, decoded from JSON.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class SearchArguments(
  val searchType: SearchType,
  val query: String
) {
  companion object {
    fun fromJsonString(jsonString: String): SearchArguments {
      // Uses the default Json configuration, so unknown keys or a missing field make decoding
      // throw a SerializationException.
      return Json.decodeFromString(serializer(), jsonString)
    }
  }
}
