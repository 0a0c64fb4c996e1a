/*
 * Supplies the row body as a function object on Row, built from the dialog's own helpers.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.ui.dsl.builder.Row
import com.intellij.uml.utils.DiagramBundle

// Row content showing whether the graph is biconnected.
internal class DiagramShowGraphCharacteristicsDialogCreateCenterPanelContentPanelClosure1x2x2(
  private val dialog: DiagramShowGraphCharacteristicsDialog,
) : (Row) -> Unit {

  override fun invoke(row: Row) {
    // booleanReadOnlyField is a member extension of the dialog, so it can only be called with the
    // dialog as receiver, which is why this call sits inside with.
    with(dialog) {
      row.booleanReadOnlyField(myGraphCharacteristics.isBiconnected)
    }
    row.contextHelp(DiagramBundle.message("diagram.graph.characteristics.is.biconnected.context.help"))
  }
}
