/*
 * Adds two fixed instruction texts to a chat's context, but only in unit-test mode or when the
 * project is an IntelliJ plugin project. Both items carry this class's qualified name as their
 * identity, which DevkitChatContextItemIdentityProvider maps back to this class.
 */
package com.intellij.ml.llm.devkit.context

import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.context.ChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import org.jetbrains.idea.devkit.util.PsiUtil

internal class DevKitChatContextProvider : ChatContextProvider {
  override fun isApplicable(project: Project, creationContext: ChatCreationContext): Boolean {
    // In unit-test mode the plugin-project check is skipped, so tests receive the items in any
    // project.
    return ApplicationManager.getApplication().isUnitTestMode || PsiUtil.isPluginProject(project)
  }

  override suspend fun collect(project: Project, creationContext: ChatCreationContext): List<ChatContextItem> {
    // This is the same expression used as the map key in DevkitChatContextItemIdentityProvider, so
    // the two must change together.
    val identity = DevKitChatContextProvider::class.qualifiedName!!
    return listOf(
      ChatContextItem(identity, "You are working on IntelliJ IDEA plugin project"),
      ChatContextItem(identity, "Your answer MUST comply with IntelliJ Platform UI Guidelines, IntelliJ Platform SDK documentation"),
    )
  }
}
