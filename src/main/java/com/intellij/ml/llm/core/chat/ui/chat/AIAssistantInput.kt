/*
 * Defines the chat input's editor text field and a few shared UI constants. The field swaps in
 * fresh documents, each wired to the same listeners, and tags its editor so other code can
 * recognise it.
 */
package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.ml.llm.core.chat.services.paste.AI_ASSIST_INPUT_KEY
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.ui.EditorTextField
import java.awt.Dimension


val AI_ASSISTANT_INPUT_LEFT = "AIAssistantInputLeft"

private const val MAX_TOKENS_COUNT: Int = 8192

@JvmField
internal val MINIMUM_BUTTON_SIZE: Dimension = Dimension(20, 20)

/**
 * The text field of the chat input. Each new document gets the [documentListeners]; the field takes no typing while
 * a message is being sent.
 */
internal class AIAssistantInput(
  private val parent: AIAssistantInputWithButton,
  private val project: Project,
  private val documentListeners: List<DocumentListener>,
  private val disposable: Disposable,
) : EditorTextField() {
  fun recreateDocument() {
    val document = EditorFactory.getInstance().createDocument("")
    // Listeners are tied to disposable, so they are removed when it is disposed, not when this
    // document is replaced.
    documentListeners.forEach { document.addDocumentListener(it, disposable) }
    setDocument(document)
  }

  fun setSendingMode(sendingMode: Boolean) {
    isEnabled = !sendingMode
  }

  // The AI_ASSIST_INPUT_KEY flag lets code that holds only the editor tell that it belongs to this
  // input.
  override fun createEditor(): EditorEx = super.createEditor().also { it.putUserData(AI_ASSIST_INPUT_KEY, true) }
}
