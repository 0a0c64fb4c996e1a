/*
 * Adds one chat context item telling the assistant to prefer the project's configured PHP language
 * level, whenever the creation context passes the shared support check.
 */
package com.intellij.php.llm.chat

import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.context.ChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.project.Project
import com.jetbrains.php.config.PhpLanguageLevel

internal class PhpPreferableLanguageChatContextPartProvider : ChatContextProvider {
  override fun isApplicable(project: Project, creationContext: ChatCreationContext): Boolean =
    isChatCreationContextSupported(creationContext)

  override suspend fun collect(project: Project, creationContext: ChatCreationContext): List<ChatContextItem> {
    // The version string is read on each collect call, so it reflects the project's language level
    // at that moment.
    val phpLanguageLevel = PhpLanguageLevel.current(project).versionString
    // The identity is this class's qualified name, matching the key registered in
    // PhpChatContextItemIdentityProvider.
    return listOf(ChatContextItem(PhpPreferableLanguageChatContextPartProvider::class.qualifiedName!!, "Prefer PHP $phpLanguageLevel if the used language and toolset are not defined below or in the user messages."))
  }
}
