/*
 * Callback that disconnects the captured message bus connection, ending its subscriptions.
 */
package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.util.messages.MessageBusConnection

internal class AIAssistantChatPanelInitializeClosure2(private val connection: MessageBusConnection) : () -> Unit {
  override fun invoke() {
    connection.disconnect()
  }
}
