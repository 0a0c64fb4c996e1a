package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.openapi.project.Project

/**
 * Finds the items of each search type for the candidates an [ExactSearchAdaptor] gives for a query.
 */
interface AISearchProvider {
  suspend fun searchActions(query: String, searchType: SearchType, exactSearchAdaptor: ExactSearchAdaptor): List<SearchResultItem>

  suspend fun searchFile(query: String, searchType: SearchType, project: Project, exactSearchAdaptor: ExactSearchAdaptor): List<SearchResultItem>

  suspend fun searchClass(query: String, searchType: SearchType, project: Project, exactSearchAdaptor: ExactSearchAdaptor): List<SearchResultItem>

  suspend fun searchSymbol(query: String, searchType: SearchType, project: Project, exactSearchAdaptor: ExactSearchAdaptor): List<SearchResultItem>
}
