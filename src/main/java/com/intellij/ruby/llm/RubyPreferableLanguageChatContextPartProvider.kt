/*
 * Only in RubyMine, adds one chat context item telling the model to prefer Ruby when nothing else
 * fixes the language; the item's identity is this class's qualified name, which
 * RubyChatContextItemIdentityProvider maps back here.
 */
package com.intellij.ruby.llm

import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.context.DumbAwareChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.project.Project
import com.intellij.util.PlatformUtils

internal class RubyPreferableLanguageChatContextPartProvider : DumbAwareChatContextProvider {
  override fun isApplicable(project: Project, creationContext: ChatCreationContext): Boolean = PlatformUtils.isRubyMine()

  override suspend fun collect(project: Project, creationContext: ChatCreationContext): List<ChatContextItem> {
    val qualifiedName = RubyPreferableLanguageChatContextPartProvider::class.qualifiedName!!
    return listOf(ChatContextItem(qualifiedName, "Prefer Ruby language if the used language and toolset are not defined below or in the user messages."))
  }
}
