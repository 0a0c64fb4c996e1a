package com.intellij.javascript.testFramework.util

import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.util.Function
import javax.swing.JComponent

/**
 * Edits the full name of a suite or test: the names of the enclosing suites, then its own, one per line.
 *
 * @param popupTitle title of the expanded editor
 */
class TestFullNameView(popupTitle: String) {
  private val textField = ExpandableTextField(
    Function { text -> text.split('\n').map(String::trim).filter(String::isNotEmpty) },
    Function { names -> names.joinToString("\n") })

  init {
    textField.toolTipText = popupTitle
    // one name per line: the field keeps the line breaks
    textField.document.putProperty("filterNewlines", false)
  }

  val component: JComponent
    get() = textField

  var names: List<String>
    get() = textField.text.split('\n').map(String::trim).filter(String::isNotEmpty)
    set(value) {
      textField.text = value.joinToString("\n")
    }
}
