package com.intellij.ml.llm.core.grazieAPI

import com.intellij.ml.llm.core.prepareAiForUse
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

// Returns whether the AI features could be prepared for use in the project
internal class GrazieApiClientImplCompanionGrazieClientClosure2(private val project: Project) : suspend (CoroutineScope) -> Boolean {
  /**
   * The scope argument is ignored; the result depends only on preparing AI for the captured
   * project.
   */
  override suspend fun invoke(scope: CoroutineScope): Boolean {
    return prepareAiForUse(project)
  }
}
