/*
 * Adds three rows to the given panel: acyclic, forest and tree. Each row holds a localized label,
 * a read-only boolean field taken from the dialog's myGraphCharacteristics and a context-help
 * icon. The rows use the parent grid, so their columns line up with other rows in the same parent.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.uml.utils.DiagramBundle

internal class DiagramShowGraphCharacteristicsDialogCreateCenterPanelContentPanelClosure1x3(private val dialog: DiagramShowGraphCharacteristicsDialog) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {

    // Each builder runs right after its declaration, so swapping the calls reorders the rows.
    fun acyclic() = panel.row(
      DiagramBundle.message("diagram.graph.characteristics.is.acyclic")
    ) {
      // with(dialog) gives booleanReadOnlyField its receiver. isAcyclic is read when the row is
      // built.
      with(dialog) { booleanReadOnlyField(dialog.myGraphCharacteristics.isAcyclic) }
      contextHelp(DiagramBundle.message("diagram.graph.characteristics.is.acyclic.context.help"))
    }.layout(RowLayout.PARENT_GRID)
    acyclic()

    fun forest() = panel.row(
      DiagramBundle.message("diagram.graph.characteristics.is.forest")
    ) {
      with(dialog) { booleanReadOnlyField(dialog.myGraphCharacteristics.isForest) }
      contextHelp(DiagramBundle.message("diagram.graph.characteristics.is.forest.context.help"))
    }.layout(RowLayout.PARENT_GRID)
    forest()

    fun tree() = panel.row(
      DiagramBundle.message("diagram.graph.characteristics.is.tree")
    ) {
      with(dialog) { booleanReadOnlyField(dialog.myGraphCharacteristics.isTree) }
      contextHelp(DiagramBundle.message("diagram.graph.characteristics.is.tree.context.help"))
    }.layout(RowLayout.PARENT_GRID)
    tree()
  }
}
