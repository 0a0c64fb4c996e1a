/*
 * This adaptor connects the embedding storages to the smart chat search interface. For each query,
 * it picks one storage by search type and asks it for the nearest neighbours. The number of
 * neighbours comes from a registry key. Each hit is reduced to its text and similarity score, and
 * the work runs on the Default dispatcher.
 */
package com.intellij.ml.llm.embeddings.smartChat

import com.intellij.ml.llm.smartChat.endpoints.search.ExactSearchAdaptor
import com.intellij.ml.llm.smartChat.endpoints.search.SearchResultWithScore
import com.intellij.ml.llm.smartChat.endpoints.search.SearchType
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.ml.embeddings.search.services.AbstractEmbeddingsStorage
import com.intellij.platform.ml.embeddings.search.services.ActionEmbeddingsStorage
import com.intellij.platform.ml.embeddings.search.services.ClassEmbeddingsStorage
import com.intellij.platform.ml.embeddings.search.services.FileEmbeddingsStorage
import com.intellij.platform.ml.embeddings.search.services.SymbolEmbeddingStorage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Performs the service-specific part of the search:
 * retrieves the top-K nearest neighbours of the query from the embedding storage
 * matching the search type and returns them with their similarity scores.
 */
@Service(Service.Level.PROJECT)
class SemanticSearchAdaptor(val project: Project) : ExactSearchAdaptor {
  override suspend fun retrieveSearchCandidates(query: String, searchType: SearchType): List<SearchResultWithScore> =
    withContext(Dispatchers.Default) {
      // The limit is read on every call, so a registry change applies to the next search without a
      // restart.
      val searchLimit = Registry.get("llm.smartChat.topKSemanticSearch").asInteger()
      val retrievedCandidates = getEmbeddingStorage(searchType).searchNeighbours(query, searchLimit)
      // Only the text and similarity of each neighbour survive, and the storage's order is kept.
      retrievedCandidates.map { SearchResultWithScore(it.text, it.similarity) }
    }

  /**
   * ACTIONS, CLASSES and FILES have their own storages. Every other search type value falls
   * through to the symbol storage.
   */
  private fun getEmbeddingStorage(searchType: SearchType): AbstractEmbeddingsStorage = when (searchType) {
    // The action storage is obtained without the project, unlike the three project-scoped
    // storages.
    SearchType.ACTIONS -> ActionEmbeddingsStorage.getInstance()
    SearchType.CLASSES -> ClassEmbeddingsStorage.getInstance(project)
    SearchType.FILES -> FileEmbeddingsStorage.getInstance(project)
    else -> SymbolEmbeddingStorage.getInstance(project)
  }
}
