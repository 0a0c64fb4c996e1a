/*
 * Callbacks for the chat input; both do nothing by default, so implementers override only what
 * they need.
 */
package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.openapi.editor.ex.EditorEx
import java.util.EventListener

interface AIAssistantInputListener : EventListener {
  fun editorAdded(editor: EditorEx) {}

  fun onSubmit(component: AIAssistantInputWithButton, trigger: AIAssistantInputTrigger) {}
}
