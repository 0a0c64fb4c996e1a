/*
 * Adds one fixed chat context item, and only when running in the Go IDE, telling the model to
 * prefer Go unless another language or toolset is stated. The item's key is the provider's fully
 * qualified class name, so it is the same on every call.
 */
package com.intellij.ml.llm.go.context

import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.context.DumbAwareChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.project.Project
import com.intellij.util.PlatformUtils

internal class GoLandPreferableLanguageChatContextPartProvider : DumbAwareChatContextProvider {
  override fun isApplicable(project: Project, creationContext: ChatCreationContext): Boolean {
    return PlatformUtils.isGoIde()
  }

  override suspend fun collect(project: Project, creationContext: ChatCreationContext): List<ChatContextItem> {
    return listOf(
      ChatContextItem(
        GoLandPreferableLanguageChatContextPartProvider::class.qualifiedName!!,
        "Prefer Go language if the used language and toolset are not defined below or in the user messages."))
  }
}
