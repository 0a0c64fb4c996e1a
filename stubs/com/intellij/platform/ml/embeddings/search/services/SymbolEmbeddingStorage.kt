// Stand-in for the host platform's SymbolEmbeddingStorage: the project's embeddings index of symbols (empty here).
package com.intellij.platform.ml.embeddings.search.services

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class SymbolEmbeddingStorage(private val project: Project) : AbstractEmbeddingsStorage() {
  companion object {
    fun getInstance(project: Project): SymbolEmbeddingStorage = project.service()
  }
}
