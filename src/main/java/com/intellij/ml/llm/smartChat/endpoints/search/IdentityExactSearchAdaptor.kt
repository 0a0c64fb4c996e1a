package com.intellij.ml.llm.smartChat.endpoints.search

/**
 * Dummy  exact search adaptor that returns the same query with max weight.
 */
object IdentityExactSearchAdaptor : ExactSearchAdaptor {
  /**
   * Never expands or filters, always returning exactly one candidate: the query itself at score
   * 1.0.
   */
  override suspend fun retrieveSearchCandidates(query: String, searchType: SearchType): List<SearchResultWithScore> {
    return listOf(SearchResultWithScore(query, 1.0))
  }
}
