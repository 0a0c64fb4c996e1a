/*
 * Shortcuts to the coroutine scopes held by the project-level and application-level assistant
 * scope services, and to a project's message bus.
 */
package com.intellij.ml.llm.core

import com.intellij.ml.llm.core.chat.services.AIAssistantServiceApplicationScope
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceProjectScope
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.messages.MessageBus

import kotlinx.coroutines.CoroutineScope

object AIAssistantPlugin {
  fun getScope(project: Project): CoroutineScope {
    return project.service<AIAssistantServiceProjectScope>().scope
  }

  /**
   * Application-wide counterpart, for work that is not tied to a single project.
   */
  fun getScope(): CoroutineScope {
    return service<AIAssistantServiceApplicationScope>().scope
  }

  fun getMessageBus(project: Project): MessageBus {
    return project.messageBus
  }
}
