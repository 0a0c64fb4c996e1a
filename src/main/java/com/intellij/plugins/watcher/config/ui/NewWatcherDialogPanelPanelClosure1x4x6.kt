/*
 * Adds an expandable text field for output filters, with a regular-expression hint below it, and
 * stores the field in the dialog panel.
 */
package com.intellij.plugins.watcher.config.ui

import com.intellij.openapi.util.text.StringUtil
import com.intellij.plugins.watcher.BackgroundTaskBundle
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.util.Function
import javax.swing.event.DocumentEvent

internal class NewWatcherDialogPanelPanelClosure1x4x6(private val dialogPanel: NewWatcherDialogPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // These two functions convert between the text and a list of lines: splitting "a\nb" on
    // newline gives [a, b], and joining that list with newline gives the text back.
    dialogPanel.outputFilterField = row.expandableTextField(Function { text -> StringUtil.split(text, "\n") }, Function { strings -> StringUtil.join(strings, "\n") })
      .comment(BackgroundTaskBundle.message("file.watcher.dialog.hint.output.filters.regexp"))
      .align(AlignX.FILL)
      .applyToComponent {
        // keep line breaks, one filter per line
        document.putProperty("filterNewlines", false)
        // Each text change revalidates the field's parent, so the layout is recomputed for the new
        // content.
        document.addDocumentListener(object : DocumentAdapter() {
          override fun textChanged(e: DocumentEvent) {
            dialogPanel.outputFilterField.parent.revalidate()
          }
        })
      }.component
  }
}
