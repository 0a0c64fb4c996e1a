/*
 * Waits in an endless loop on the session's selectedPromptUpdates and repaints the list on the EDT
 * when an update's second element is Name. Any modality is used so the repaint also runs while the
 * settings dialog is modal. The loop ends only when receive throws or the coroutine is cancelled.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.settings

import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPrompt
import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPromptUpdates
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.ui.components.JBList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Repaints the prompt list whenever the selected prompt's name changes.
internal class AIAssistantPromptLibraryConfigurableGetSidebarComponentClosure1x1(
  private val configurable: AIAssistantPromptLibraryConfigurable,
  private val list: JBList<AIAssistantPrompt>,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    while (true) {
      val update = configurable.session.selectedPromptUpdates.receive()
      // Other update kinds are taken off the channel and ignored, so they never cause a repaint.
      if (update.second == AIAssistantPromptUpdates.Name) {
        withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
          list.repaint()
        }
      }
    }
  }
}
