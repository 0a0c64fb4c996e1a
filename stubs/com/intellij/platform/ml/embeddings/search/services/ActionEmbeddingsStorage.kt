// Stand-in for the host platform's ActionEmbeddingsStorage: the application's embeddings index of actions (empty here).
package com.intellij.platform.ml.embeddings.search.services

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

@Service(Service.Level.APP)
class ActionEmbeddingsStorage : AbstractEmbeddingsStorage() {
  companion object {
    fun getInstance(): ActionEmbeddingsStorage = service()
  }
}
