/*
 * Supplies chart painters. One painter draws labelled nodes with icons. The edge and group-node
 * painters have no logic of their own and forward each style lookup to the provider they are
 * given. Shared default edge and group-node styles are also exposed here.
 */
package com.intellij.uml.v2.painting

import com.intellij.diagram.DiagramColors
import com.intellij.diagram.v2.painting.GraphChartEdgePainter
import com.intellij.diagram.v2.painting.GraphChartGroupNodePainter
import com.intellij.diagram.v2.painting.GraphChartNodePainter
import com.intellij.diagram.v2.painting.GraphChartPainterService
import com.intellij.icons.AllIcons
import com.intellij.uml.v2.painting.nodes.GraphChartLabelWithIconNodePainter

class GraphChartPainterServiceImpl : GraphChartPainterService {
  /**
   * The provider is cast to an Any node type so that one painter class can serve every N, and the
   * result is cast back to N. Both casts are unchecked, which is why the warning is suppressed.
   */
  @Suppress("UNCHECKED_CAST")
  override fun <N, E> getLabelWithIconNodePainter(provider: GraphChartPainterService.LabelWithIconNodeStyleProvider<N, E>): GraphChartNodePainter<N, E> =
    GraphChartLabelWithIconNodePainter(provider as GraphChartPainterService.LabelWithIconNodeStyleProvider<Any, E>) as GraphChartNodePainter<N, E>

  /**
   * Returns a new painter whose style lookup passes the same chart and edge straight to
   * styleProvider.getEdgeStyle.
   */
  override fun <N, E> getDefaultEdgePainter(styleProvider: GraphChartEdgePainter<N, E>): GraphChartEdgePainter<N, E> =
    GraphChartEdgePainter { chart, edge -> styleProvider.getEdgeStyle(chart, edge) }

  override fun <N, E> getDefaultGroupNodePainter(styleProvider: GraphChartGroupNodePainter<N, E>): GraphChartGroupNodePainter<N, E> =
    GraphChartGroupNodePainter { chart, groupNode -> styleProvider.getGroupNodeStyle(chart, groupNode) }

  companion object {
    /**
     * JvmField exposes the style as a plain static field, so Java code reads it without a
     * companion getter.
     */
    @JvmField
    val DEFAULT_EDGE_STYLE: GraphChartEdgePainter.EdgeStyle = GraphChartEdgePainter.EdgeStyle(lineColorKey = DiagramColors.DEFAULT_EDGE)

    /**
     * The folder icon fills both icon slots, and the third argument is null.
     */
    @JvmField
    val DEFAULT_GROUP_NODE_STYLE: GraphChartGroupNodePainter.GroupNodeStyle =
      GraphChartGroupNodePainter.GroupNodeStyle(AllIcons.Nodes.Folder, AllIcons.Nodes.Folder, null)
  }
}
