/*
 * Sealed set of follow-up actions for an error state, each a singleton whose suspending doAction
 * receives the project and an optional chat creation context. Two open a web page in the browser,
 * one starts and focuses a new chat, one activates the license, and the default retry is never
 * meant to be dispatched.
 */
package com.intellij.ml.llm.core.grazieAPI

import com.intellij.ide.BrowserUtil
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.chat.session.FocusedChatSessionHost
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

sealed interface ErrorStateAction {
  suspend fun doAction(project: Project, ctx: ChatCreationContext?)

  object DefaultRetry : ErrorStateAction {
    override suspend fun doAction(project: Project, ctx: ChatCreationContext?) {
      // Retry has no behavior here, and calling it throws IllegalStateException through error().
      error("This method should not be called")
    }
  }

  object ContactSupport : ErrorStateAction {
    private const val SUPPORT_URL = "https://jb.gg/ai-assistant/limit-reached"

    override suspend fun doAction(project: Project, ctx: ChatCreationContext?) {
      BrowserUtil.browse(SUPPORT_URL)
    }
  }

  object GetUnlimitedAccess : ErrorStateAction {
    private const val UNLIMITED_ACCESS_URL = "https://lp.jetbrains.com/ai/"

    override suspend fun doAction(project: Project, ctx: ChatCreationContext?) {
      BrowserUtil.browse(UNLIMITED_ACCESS_URL)
    }
  }

  object CreateNewChat : ErrorStateAction {
    override suspend fun doAction(project: Project, ctx: ChatCreationContext?) {
      // A null context yields a chat with no extra items. Only the extra items carry over, while
      // origin and source action are fixed.
      val extraItems = ctx?.extraItems ?: emptyList()
      val creationContext = ChatCreationContext(ChatOrigin.AIAssistantTool, ChatSessionStorage.SourceAction.ERROR_MESSAGE, extraItems = extraItems)
      ChatSessionHost.getInstance(project).createChatSession(creationContext).also { chatSessionComponent ->
        withContext(Dispatchers.EDT) {
          project.service<FocusedChatSessionHost>().focusChatSession(chatSessionComponent)
        }
      }
    }
  }

  object OpenLicenseDialog : ErrorStateAction {
    override suspend fun doAction(project: Project, ctx: ChatCreationContext?) {
      AIAssistantUIUtil.activateLicense(project)
    }
  }
}
