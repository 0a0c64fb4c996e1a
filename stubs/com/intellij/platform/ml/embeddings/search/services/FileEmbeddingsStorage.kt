// Stand-in for the host platform's FileEmbeddingsStorage: the project's embeddings index of files (empty here).
package com.intellij.platform.ml.embeddings.search.services

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class FileEmbeddingsStorage(private val project: Project) : AbstractEmbeddingsStorage() {
  companion object {
    fun getInstance(project: Project): FileEmbeddingsStorage = project.service()
  }
}
