/*
 * Focuses the container's default component first, then makes the given new session the focused
 * chat.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.core.chat.session.ChatSession

internal suspend fun AIAssistantContainerPanel.focusNewChat(newChat: ChatSession) {
  focusDefaultComponent()
  focusedChatManager.focusChatSession(newChat)
}
