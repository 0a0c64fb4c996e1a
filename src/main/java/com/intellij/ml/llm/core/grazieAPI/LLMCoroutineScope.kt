package com.intellij.ml.llm.core.grazieAPI

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/**
 * The scope of the assistant's background work for a project; it is cancelled when the project
 * closes.
 */
@Service(Service.Level.PROJECT)
class LLMCoroutineScope(val scope: CoroutineScope) {
  companion object {
    fun getScope(project: Project): CoroutineScope = project.service<LLMCoroutineScope>().scope
  }
}
