package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.lang.Language
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import javax.swing.JComponent

/**
 * The viewer of one code block of an answer: its editor, the component that shows it, the code it
 * follows and the code's language.
 */
class CodePartEditorInfo(
  val editor: EditorEx,
  val component: JComponent,
  val code: ObservableMutableProperty<String>,
  val language: Language,
)
