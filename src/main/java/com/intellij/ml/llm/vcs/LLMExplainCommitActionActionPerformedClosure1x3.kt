/*
 * Builds a suspend block that gets the project's FocusedChatSessionHost service and passes it the
 * given chat session through focusChatSession.
 */
package com.intellij.ml.llm.vcs

import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.chat.session.FocusedChatSessionHost
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

internal fun LLMExplainCommitActionActionPerformedClosure1x3(project: Project, chat: ChatSession): suspend CoroutineScope.() -> Unit = {
  project.service<FocusedChatSessionHost>().focusChatSession(chat)
}
