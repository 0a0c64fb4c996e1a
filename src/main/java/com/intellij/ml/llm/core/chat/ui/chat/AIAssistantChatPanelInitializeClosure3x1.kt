/*
 * Collects chat session states and updates the panel input's sending mode on the EDT for each one.
 */
package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.ml.llm.core.chat.session.ChatSessionState
import com.intellij.openapi.application.EDT

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class AIAssistantChatPanelInitializeClosure3x1(private val panel: AIAssistantChatPanel) : FlowCollector<ChatSessionState> {
  override suspend fun emit(state: ChatSessionState) = withContext(Dispatchers.EDT) {
    // Sending mode is on only for Busy; every other state turns it off.
    panel.input.setSendingMode(state == ChatSessionState.Busy)
  }
}
