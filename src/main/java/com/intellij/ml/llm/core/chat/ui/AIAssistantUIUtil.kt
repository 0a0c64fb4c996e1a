package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.statistics.fus.AIAssistantAuthorizationEventLogger
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.help.HelpManager
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import javax.swing.JEditorPane
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow

/**
 * Sets the text once from the flow's current value; later emissions are not applied.
 */
fun <T : JEditorPane, V> Cell<T>.bindText(scope: CoroutineScope, stateFlow: StateFlow<V>, transform: (V) -> String) = apply {
  scope.launch {
    // Any modality lets the update run while a modal dialog is open.
    withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      component.text = transform(stateFlow.value)
    }
  }
}

fun <T : JEditorPane, V> Cell<T>.bindText(scope: CoroutineScope, stateFlow: StateFlow<V>) = bindText(scope, stateFlow) { it.toString() }

/**
 * Adds a link that opens the help topic on disabling the assistant and logs the click.
 */
fun Row.howCompletelyDisableLink() {
  link(LLMBundle.message("project.settings.how.completely.disable")) {
    HelpManager.getInstance().invokeHelp("ai.assistant.settings.disable")
    AIAssistantAuthorizationEventLogger.logHowToDisableAiClicked()
  }.applyToComponent {
    setExternalLinkIcon()
  }
}
