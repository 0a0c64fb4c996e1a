/*
 * Row callback that builds the explicit-extension combo box and its help icon, and stores the
 * combo box in ui.myUseExplicitJSExtension.
 */
package com.intellij.lang.javascript.formatter

import com.intellij.lang.javascript.formatter.JSCodeStyleSettings.UseExplicitExtension
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.columns

internal class ES6CodeStyleImportsUIPanelClosure1x4(
  private val ui: ES6CodeStyleImportsUI,
  private val explicitExtensionText: (UseExplicitExtension) -> String,
  private val extensionsHelpText: @NlsContexts.TooltipText String,
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    with(row) {
      // Lists every UseExplicitExtension constant, each shown through the caller's
      // explicitExtensionText function. The box is 25 columns wide, fills its cell and starts on
      // AUTO.
      ui.myUseExplicitJSExtension = comboBox(
        model = EnumComboBoxModel(UseExplicitExtension::class.java),
        renderer = SimpleListCellRenderer.create("") { explicitExtensionText(it) }
      )
        .columns(25)
        .gap(RightGap.SMALL)
        .align(AlignX.FILL)
        .applyToComponent { selectedItem = UseExplicitExtension.AUTO }
        .component

      // Adds a help icon that shows extensionsHelpText. The small right gap set above keeps it
      // next to the combo box.
      contextHelp(extensionsHelpText)
    }
  }
}
