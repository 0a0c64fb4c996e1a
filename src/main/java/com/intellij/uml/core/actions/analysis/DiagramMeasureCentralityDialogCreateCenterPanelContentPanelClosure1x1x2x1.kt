/*
 * Adds the incoming and outgoing edge checkboxes, bound to the dialog's view-model flags and
 * enabled only while the degree-centrality radio button is selected. The button's cell is read
 * from an AtomicReference that another builder fills, so that builder must run first.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.selected
import com.intellij.uml.utils.DiagramBundle
import java.util.concurrent.atomic.AtomicReference

internal class DiagramMeasureCentralityDialogCreateCenterPanelContentPanelClosure1x1x2x1(
  private val dialog: DiagramMeasureCentralityDialog,
  private val numberOfConnectedEdgesCentrality: AtomicReference<Cell<JBRadioButton>?>
) : (Panel) -> Unit {

  override fun invoke(panel: Panel) {
    // Writes considerIncomingEdges, which only the DegreeCentrality branch of MyViewModel reads.
    panel.row {
      checkBox(DiagramBundle.message("dialog.diagram.centrality.edges.to.consider.incoming"))
        .bindSelected(dialog.myViewModel::considerIncomingEdges)
        .enabledIf(connectedEdgesCentrality().selected)
    }
    // Writes considerOutgoingEdges and follows the same enablement rule as the incoming checkbox.
    panel.row {
      checkBox(DiagramBundle.message("dialog.diagram.centrality.edges.to.consider.outgoing"))
        .bindSelected(dialog.myViewModel::considerOutgoingEdges)
        .enabledIf(connectedEdgesCentrality().selected)
    }
  }

  // Reads the radio button cell the way a lateinit property would be read
  private fun connectedEdgesCentrality(): Cell<JBRadioButton> =
    numberOfConnectedEdgesCentrality.get()
      ?: throw UninitializedPropertyAccessException(
        "lateinit property numberOfConnectedEdgesCentrality has not been initialized"
      )
}
