/*
 * Row callback that builds the import-type combo box, with text taken from the bundle, and a help
 * icon, and stores the combo box in ui.myUseImportType.
 */
package com.intellij.lang.javascript.formatter

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings.UseImportType
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.columns

internal class ES6CodeStyleImportsUIPanelClosure1x5(private val ui: ES6CodeStyleImportsUI) : (Row) -> Unit {
  override fun invoke(row: Row) {
    with(row) {
      // Lists every UseImportType constant. It is 25 columns wide, fills its cell, sits close to
      // the help icon and starts on AUTO.
      ui.myUseImportType = comboBox(
        model = EnumComboBoxModel(UseImportType::class.java),
        renderer = SimpleListCellRenderer.create<UseImportType>("") { importType ->
          when (importType) {
            // The `when` has to cover every UseImportType constant, so adding a constant stops
            // compilation until it gets a label here.
            UseImportType.AUTO -> JavaScriptBundle.message("js.import.options.use.import-type.auto")
            UseImportType.ALWAYS -> JavaScriptBundle.message("js.import.options.use.import-type.always")
            UseImportType.NEVER -> JavaScriptBundle.message("js.import.options.use.import-type.never")
          }
        }
      )
        .columns(25)
        .gap(RightGap.SMALL)
        .align(AlignX.FILL)
        .applyToComponent { selectedItem = UseImportType.AUTO }
        .component

      // The help text also comes from the bundle, unlike the caller-supplied text in the extension
      // row.
      contextHelp(JavaScriptBundle.message("js.import.options.use.import-type.help"))
    }
  }
}
