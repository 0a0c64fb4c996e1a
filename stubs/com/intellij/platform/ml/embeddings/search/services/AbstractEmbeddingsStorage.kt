// Stand-in for the host platform's AbstractEmbeddingsStorage: the embeddings index of one kind of entity; no local embedding model or index is here, so it holds none.
package com.intellij.platform.ml.embeddings.search.services

import com.intellij.platform.ml.embeddings.search.utils.ScoredText

abstract class AbstractEmbeddingsStorage {
  /** The [topK] indexed texts nearest to [text]; the stand-in's index is empty. */
  open suspend fun searchNeighbours(text: String, topK: Int, similarityThreshold: Double? = null): List<ScoredText> = emptyList()
}
