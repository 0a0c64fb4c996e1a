/*
 * Opens the chat for the session when the registry flag is on, then starts the in-place code
 * generation interaction with the given prompt and offset.
 */
package com.intellij.ml.llm.core.codeGeneration

import com.intellij.ml.llm.core.chat.interactions.inplace.AIInplaceCodeGenerationInteraction
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.openapi.util.registry.Registry

internal class StartInteractionAction(
  private val service: AICodeGenerationService,
  private val chat: ChatSession,
  private val interaction: AIInplaceCodeGenerationInteraction,
  private val prompt: String,
  private val offset: Int,
) {

  /**
   * AICodeGenerationService.startInteraction calls this on the EDT. The chat is opened before
   * interaction.start runs.
   */
  suspend operator fun invoke() {
    if (Registry.`is`("llm.action.generateCodeInplace.autoOpenChat")) {
      AIAssistantUIUtil.openChat(service.project, chat)
    }

    interaction.start(prompt, offset)
  }
}
