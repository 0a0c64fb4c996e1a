/*
 * Adds the degree-centrality radio button to a row and stores its cell in a shared
 * AtomicReference, so that a later builder can make its checkboxes depend on it.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.diagram.util.DiagramAlgorithmsService.CentralityMeasureType.DegreeCentrality
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.uml.utils.DiagramBundle
import java.util.concurrent.atomic.AtomicReference

internal class DiagramMeasureCentralityDialogCreateCenterPanelContentPanelClosure1x1x1(
  private val numberOfConnectedEdgesCentrality: AtomicReference<Cell<JBRadioButton>?>
) : (Row) -> Unit {

  override fun invoke(row: Row) {
    // Selecting this button sets the group's value to DegreeCentrality::class.java, which
    // MyViewModel turns into DegreeCentrality.
    numberOfConnectedEdgesCentrality.set(
      row.radioButton(
        DiagramBundle.message("dialog.diagram.centrality.number.of.connected.edges"),
        DegreeCentrality::class.java
      )
        .comment(DiagramBundle.message("dialog.diagram.centrality.number.of.connected.edges.description"))
    )
  }
}
