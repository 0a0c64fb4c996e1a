/*
 * Fills the centrality dialog's content panel with a first row and an indented group of edge
 * options, then three radio rows for centrality measures. The first row and the group are built by
 * separate closures that share one radio-button holder. Each radio row carries a description
 * comment.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.uml.utils.DiagramBundle
import java.util.concurrent.atomic.AtomicReference

internal class DiagramMeasureCentralityDialogCreateCenterPanelContentPanelClosure1x1(
  private val dialog: DiagramMeasureCentralityDialog
) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    // Shared between the first row and the nested edge options group
    val numberOfConnectedEdgesCentrality = AtomicReference<Cell<JBRadioButton>?>()
    // The holder starts empty. This row's builder and the nested group below receive the same
    // instance, so a cell stored by one is visible to the other.
    panel.row(init = DiagramMeasureCentralityDialogCreateCenterPanelContentPanelClosure1x1x1(numberOfConnectedEdgesCentrality))
    panel.indent {
      // The group also receives the dialog, so its options can reach the view model.
      buttonsGroup(
        DiagramBundle.message("dialog.diagram.centrality.edges.to.consider"),
        init = DiagramMeasureCentralityDialogCreateCenterPanelContentPanelClosure1x1x2x1(dialog, numberOfConnectedEdgesCentrality)
      )
    }
    panel.row {
      // Each option's value is a Class object, the same kind of value as the view model's Class<*>
      // centralityType.
      radioButton(
        DiagramBundle.message("dialog.diagram.centrality.graph.centrality"),
        DiagramAlgorithmsService.CentralityMeasureType.GraphCentrality::class.java
      )
        .comment(DiagramBundle.message("dialog.diagram.centrality.graph.centrality.description"))
    }
    panel.row {
      radioButton(
        DiagramBundle.message("dialog.diagram.centrality.nodes.betweenness.centrality"),
        DiagramAlgorithmsService.CentralityMeasureType.NodeBetweenness::class.java
      )
        .comment(DiagramBundle.message("dialog.diagram.centrality.nodes.betweenness.centrality.description"))
    }
    panel.row {
      radioButton(
        DiagramBundle.message("dialog.diagram.centrality.closeness.centrality"),
        DiagramAlgorithmsService.CentralityMeasureType.ClosenessCentrality::class.java
      )
        .comment(DiagramBundle.message("dialog.diagram.centrality.closeness.centrality.description"))
    }
  }
}
