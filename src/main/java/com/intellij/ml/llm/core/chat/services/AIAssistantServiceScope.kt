package com.intellij.ml.llm.core.chat.services

import com.intellij.ml.llm.core.AIAssistantPlugin
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/**
 * The scopes the assistant's coroutines run in: [scope] for the application, [getScope] for a project.
 */
object AIAssistantServiceScope {
  val scope: CoroutineScope
    get() = AIAssistantPlugin.getScope()

  fun getScope(project: Project): CoroutineScope = AIAssistantPlugin.getScope(project)
}
