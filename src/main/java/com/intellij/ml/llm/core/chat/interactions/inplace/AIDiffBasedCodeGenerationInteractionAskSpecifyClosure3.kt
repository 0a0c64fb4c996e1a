/*
 * Completes the waiting deferred with the prompt's current text and then disposes the popup,
 * acting as the action listener that returns the user's clarified request to a suspended caller.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.ml.llm.core.chat.ui.editor.AICodeGenerationPrompt
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Disposer

import java.awt.event.ActionEvent

import kotlinx.coroutines.CompletableDeferred

internal class AIDiffBasedCodeGenerationInteractionAskSpecifyClosure3(
  private val result: CompletableDeferred<String>,
  private val prompt: AICodeGenerationPrompt,
  private val popup: JBPopup,
) : (ActionEvent) -> Unit {
  override fun invoke(it: ActionEvent) {
    result.complete(prompt.text)
    Disposer.dispose(popup)
  }
}
