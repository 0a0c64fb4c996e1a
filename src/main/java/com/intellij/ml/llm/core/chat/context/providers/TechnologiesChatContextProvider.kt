package com.intellij.ml.llm.core.chat.context.providers

import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.context.ChatContextProvider
import com.intellij.ml.llm.core.chat.context.ProjectTechnologiesChatContextProvider
import com.intellij.ml.llm.core.chat.context.logger
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.project.Project

/**
 * Tells the model the technologies of the project, as the project-technologies providers name them, in one item under
 * the identity of [ProjectTechnologiesChatContextProvider]; none where no provider names any.
 */
internal class TechnologiesChatContextProvider : ChatContextProvider {
  override fun isApplicable(project: Project, creationContext: ChatCreationContext): Boolean = true

  override suspend fun collect(project: Project, creationContext: ChatCreationContext): List<ChatContextItem> {
    val parts = ProjectTechnologiesChatContextProvider.EP_NAME.extensionList.flatMap { provider ->
      runCatching { provider.collectParts(project, creationContext) }.getOrLogException(logger).orEmpty()
    }
    if (parts.isEmpty()) return emptyList()
    val key = ProjectTechnologiesChatContextProvider::class.qualifiedName ?: return emptyList()
    return listOf(ChatContextItem(key, "You are working on a project that uses:\n" + parts.joinToString("\n") { "- $it" }))
  }
}
