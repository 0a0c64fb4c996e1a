package com.intellij.ml.llm.smartChat.endpoints.search

/**
 * Turns a search query into the candidate names to look up, each with its similarity to the query.
 */
interface ExactSearchAdaptor {
  suspend fun retrieveSearchCandidates(query: String, searchType: SearchType): List<SearchResultWithScore>
}
