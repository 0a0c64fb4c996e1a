/*
 * Saves text from the chat input or from a chat message as a new prompt by opening the prompt
 * library settings with a prompt built from that text. getContents picks the source from the
 * event's place and throws for any other place or missing data. update reuses that lookup: the
 * action is visible when the lookup succeeds and enabled only when the text is also non-blank.
 * Unsupported places are logged once each through a shared set.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.entryPoints

import com.intellij.icons.AllIcons
import com.intellij.ml.llm.core.chat.messages.ChatMessage
import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPrompt
import com.intellij.ml.llm.core.chat.promptLibrary.settings.openAiAssistantPromptLibrarySettings
import com.intellij.ml.llm.core.chat.ui.chat.AIAssistantChatMessageView
import com.intellij.ml.llm.core.chat.ui.chat.AI_ASSISTANT_INPUT_LEFT
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import java.util.concurrent.ConcurrentHashMap

class AIAssistantPromptListSavePromptAction : AnAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.icon = AllIcons.Actions.MenuSaveall

    // Operate only when there are contents
    e.presentation.isEnabled = isEnabled(e)

    e.presentation.isVisible = isVisible(e)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: throw IllegalStateException("Project is required for this action")
    // getContents throws here too if the place or its data is missing.
    val text = getContents(e)

    val newPrompt = AIAssistantPrompt.createWithText(text)
    openAiAssistantPromptLibrarySettings(project, newPrompt)
  }

  private fun isVisible(e: AnActionEvent): Boolean {
    try {
      getContents(e)
    }
    catch (t: Throwable) {
      // add returns false for a place already recorded, so each unsupported place is warned about
      // only once for all instances.
      if (violatingPlaces.add(e.place)) {
        logger.warn("This action was not designed to run in ${e.place}")
      }
      return false
    }
    return true
  }

  private fun isEnabled(e: AnActionEvent): Boolean {
    return try {
      // For example, an input holding only spaces leaves the button visible but disabled.
      getContents(e).isNotBlank()
    }
    catch (t: Throwable) {
      false
    }
  }

  private fun getContents(e: AnActionEvent): String = when (e.place) {
    // In the input area the text comes from the editor document, which may still be empty.
    AI_ASSISTANT_INPUT_LEFT -> {
      val editor: Editor = e.getData(PlatformDataKeys.EDITOR) ?: throw IllegalStateException("Editor is required for this action")
      editor.document.text
    }
    "popup@${AIAssistantChatMessageView::class.java.name}",
    "AIAssistant.ToolWindow.Chat.Message" -> {
      // Both message places read the chat message attached to the event and use its display text.
      val message = e.getData(ChatMessage.key) ?: throw IllegalStateException("Message is required here")
      message.displayText
    }
    else -> {
      throw IllegalStateException("This action is not suitable for running in current place (${e.place})")
    }
  }

  companion object {
    /**
     * A concurrent set is used because update runs on background threads.
     */
    private val violatingPlaces: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val logger: Logger = logger<AIAssistantPromptListSavePromptAction>()
  }

}
