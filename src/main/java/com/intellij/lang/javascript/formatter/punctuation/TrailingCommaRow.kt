/*
 * Builds the trailing comma settings row. It is one labelled combo box on the panel's trailing
 * comma model, offering Keep and Remove. WhenMultiline is added only when showAddTrailingComma is
 * true.
 */
package com.intellij.lang.javascript.formatter.punctuation

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings.TrailingCommaOption
import com.intellij.lang.javascript.formatter.punctuation.JSCodeStylePunctuationPanel.Companion.initCombobox
import com.intellij.lang.javascript.formatter.punctuation.JSCodeStylePunctuationPanel.SimpleComboboxItem
import com.intellij.ui.dsl.builder.Row

internal class TrailingCommaRow(
  private val panel: JSCodeStylePunctuationPanel,
  private val showAddTrailingComma: Boolean,
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    val cell = row.comboBox(panel.myTrailingCommaModel)
    cell.label(JavaScriptBundle.message("settings.code.style.Trailing.comma"))
    // Keep and Remove are always offered, in this order, whatever the flag.
    val items = arrayOf(
      SimpleComboboxItem(TrailingCommaOption.Keep, JavaScriptBundle.message("js.trailing.comma.keep")),
      SimpleComboboxItem(TrailingCommaOption.Remove, JavaScriptBundle.message("js.trailing.comma.remove")),
    )
    // The fixed items are copied into a mutable list so the optional choice can be appended last.
    // With the flag true the list is Keep, Remove, WhenMultiline; with it false the list is Keep,
    // Remove.
    val trailingCommaOptions = mutableListOf<SimpleComboboxItem<TrailingCommaOption>>(*items)
    if (showAddTrailingComma) {
      trailingCommaOptions.add(SimpleComboboxItem(TrailingCommaOption.WhenMultiline, JavaScriptBundle.message("js.trailing.comma.whenMultiline")))
    }
    initCombobox(panel.myTrailingCommaModel, trailingCommaOptions)
  }
}
