/*
 * Renders diagram nodes for a chart by looking up the chart node behind each realizer and asking a
 * Swing-based node painter for its component. Components are cached per chart node and all dropped
 * together when the modification tracker's count changes. Each node's component is therefore
 * created once per modification count, and later paints only update its selected state.
 */
package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.v2.painting.GraphChartNodePainter
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.graph.view.NodeCellRenderer
import com.intellij.openapi.graph.view.NodeRealizer
import com.intellij.openapi.util.ModificationTracker
import com.intellij.uml.v2.handles.GraphChartHandleImpl
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Paints a chart's diagram nodes with the chart's Swing node painter. A node keeps its component until the view is
 * updated; nodes that are no chart's get an empty panel.
 */
internal class GraphChartNodeCellRenderer<N, E>(
  private val myChart: GraphChartHandleImpl<N, E>,
  private val myBuilder: DiagramBuilder?,
  private val myModificationTracker: ModificationTracker,
) : NodeCellRenderer {
  private val myComponents = HashMap<Any, GraphChartNodePainter.SwingBased.NodeComponent>()
  /**
   * The tracker count the cache was filled at; -1 before any paint.
   */
  private var myModificationCount = -1L

  override fun getNodeCellRendererComponent(view: Graph2DView?, realizer: NodeRealizer, cellValue: Any?, selected: Boolean): JComponent {
    // With no builder given, the chart's own diagram builder is used, which requires initialize to
    // have run.
    val builder = myBuilder ?: myChart.diagramHandle
    val diagramNode = builder.getNodeObject(realizer.node) ?: return JPanel()
    val node = myChart.fromDiagramNode(diagramNode) ?: return JPanel()
    // A painter that is not Swing-based gets an empty panel for every node.
    val painter = myChart.asViewHandle().nodePainter as? GraphChartNodePainter.SwingBased<N, E> ?: return JPanel()
    if (myModificationCount != myModificationTracker.modificationCount) {
      myComponents.clear()
      myModificationCount = myModificationTracker.modificationCount
    }
    val nodeComponent = myComponents.getOrPut(node) { painter.createNodeComponent(myChart, node) }
    nodeComponent.setSelected(selected)
    return nodeComponent.getComponent()
  }
}
