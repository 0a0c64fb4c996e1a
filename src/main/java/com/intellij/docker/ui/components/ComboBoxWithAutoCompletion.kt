package com.intellij.docker.ui.components

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.CollectionComboBoxModel
import javax.swing.text.JTextComponent
import org.jetbrains.annotations.Nls

/**
 * An editable combo box over [model] whose typed text is completed from the model's items; [emptyText] is the hint shown
 * while nothing is typed, and [lookupElementProvider] gives each item's suggestion (its text by default).
 */
class ComboBoxWithAutoCompletion<E>(
  model: CollectionComboBoxModel<E>,
  val project: Project,
  @Nls emptyText: String,
  val lookupElementProvider: (E?) -> LookupElement = { LookupElement(it.toString()) },
) : ComboBox<E>(model) {
  init {
    isEditable = true
    (editor.editorComponent as? JTextComponent)?.toolTipText = emptyText
  }

  /**
   * The typed text, or null when nothing is typed.
   */
  val text: String?
    get() = (editor.editorComponent as? JTextComponent)?.text?.takeIf { it.isNotEmpty() }

}
