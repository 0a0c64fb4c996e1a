/*
 * Builds one settings row with two combo boxes: the quote character (double or single) and when to
 * enforce it (in new code or always). Each box is backed by a model that the panel owns. Both
 * boxes send changes to the same item listener.
 */
package com.intellij.lang.javascript.formatter.punctuation

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.formatter.punctuation.JSCodeStylePunctuationPanel.Companion.initCombobox
import com.intellij.ui.dsl.builder.Row
import java.awt.event.ItemListener

internal class PunctuationQuotesRow(
  private val panel: JSCodeStylePunctuationPanel,
  private val listener: ItemListener,
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.label(JavaScriptBundle.message("settings.code.style.use"))
    // The listener is attached here, inside the row builder, so every selection change reaches the
    // panel through one callback.
    row.comboBox(panel.myQuotesTypeModel).applyToComponent { this.addItemListener(listener) }
    initCombobox(
      panel.myQuotesTypeModel,
      JavaScriptBundle.message("settings.code.style.double"),
      JavaScriptBundle.message("settings.code.style.single")
    )
    val quotesCell = row.comboBox(panel.myEnforceQuotesModel)
    // The label is bound to this cell rather than the row, so its text goes with the second combo
    // box and not the first.
    quotesCell.label(JavaScriptBundle.message("settings.code.style.quotes"))
    quotesCell.applyToComponent{ this.addItemListener(listener) }
    initCombobox(
      panel.myEnforceQuotesModel,
      JavaScriptBundle.message("settings.code.style.in.new.code"),
      JavaScriptBundle.message("settings.code.style.always")
    )
  }
}
