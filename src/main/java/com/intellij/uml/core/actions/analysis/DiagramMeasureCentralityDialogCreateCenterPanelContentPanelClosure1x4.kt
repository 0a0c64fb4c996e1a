/*
 * Row builder that adds one checkbox bound to the view model's considerEdgeDirections flag.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.uml.utils.DiagramBundle

internal class DiagramMeasureCentralityDialogCreateCenterPanelContentPanelClosure1x4(
  private val dialog: DiagramMeasureCentralityDialog
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // Binding to a mutable property reference loads the flag into the checkbox on reset and writes
    // it back on apply, not on every click.
    row.checkBox(DiagramBundle.message("dialog.diagram.centrality.consider.edge.directions"))
      .bindSelected(dialog.myViewModel::considerEdgeDirections)
  }
}
