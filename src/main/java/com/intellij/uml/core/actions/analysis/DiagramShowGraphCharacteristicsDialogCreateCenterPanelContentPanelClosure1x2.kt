/*
 * Adds five rows to the given panel: connected, biconnected, strongly connected, bipartite and
 * planar, in that order. Each row shows a localized label and content read from the dialog's
 * myGraphCharacteristics. The first two rows hand their content to separate closure objects built
 * with the same dialog. The other three build their content inline: a read-only boolean field and
 * a context-help icon.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.uml.utils.DiagramBundle

internal class DiagramShowGraphCharacteristicsDialogCreateCenterPanelContentPanelClosure1x2(private val dialog: DiagramShowGraphCharacteristicsDialog) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    // Each local builder is declared and then called once, right after. So the order of the calls,
    // not of the declarations, sets the order of the rows.
    fun connected() = panel.row(
      DiagramBundle.message("diagram.graph.characteristics.is.connected"),
      DiagramShowGraphCharacteristicsDialogCreateCenterPanelContentPanelClosure1x2x1(dialog)
    ).layout(RowLayout.PARENT_GRID)
    connected()

    fun biconnected() = panel.row(
      DiagramBundle.message("diagram.graph.characteristics.is.biconnected"),
      DiagramShowGraphCharacteristicsDialogCreateCenterPanelContentPanelClosure1x2x2(dialog)
    ).layout(RowLayout.PARENT_GRID)
    biconnected()

    // RowLayout.PARENT_GRID on every row lets labels and fields share the parent's columns, so all
    // rows line up.
    fun stronglyConnected() = panel.row(
      DiagramBundle.message("diagram.graph.characteristics.is.strongly.connected")
    ) {
      // with(dialog) puts the dialog's members in scope so booleanReadOnlyField resolves inside
      // the row builder. The flag is evaluated once, when the row is built.
      with(dialog) { booleanReadOnlyField(dialog.myGraphCharacteristics.isStronglyConnected) }
      contextHelp(DiagramBundle.message("diagram.graph.characteristics.is.strongly.connected.context.help"))
    }.layout(RowLayout.PARENT_GRID)
    stronglyConnected()

    fun bipartite() = panel.row(
      DiagramBundle.message("diagram.graph.characteristics.is.bipartite")
    ) {
      with(dialog) { booleanReadOnlyField(dialog.myGraphCharacteristics.isBipartite) }
      contextHelp(DiagramBundle.message("diagram.graph.characteristics.is.bipartite.context.help"))
    }.layout(RowLayout.PARENT_GRID)
    bipartite()

    fun planar() = panel.row(
      DiagramBundle.message("diagram.graph.characteristics.is.planar")
    ) {
      with(dialog) { booleanReadOnlyField(dialog.myGraphCharacteristics.isPlanar) }
      contextHelp(DiagramBundle.message("diagram.graph.characteristics.is.planar.context.help"))
    }.layout(RowLayout.PARENT_GRID)
    planar()
  }
}
