/*
 * Supplies colours for a chart's diagram by asking the chart behind the builder. An edge's colour
 * key comes from the style the chart's edge painter gives it, and a node's border colour comes
 * from the chart's UI params. Diagram elements that map to no chart element fall back to the
 * default edge colour or to the base class border colour.
 */
package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramColorManagerBase
import com.intellij.diagram.DiagramColors
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramNode
import com.intellij.openapi.editor.colors.ColorKey
import java.awt.Color

/**
 * Colours of a chart's diagram: edges in the colour of their chart style, node borders from the chart's UI params.
 */
class GraphChartAdapterForDiagramColorManager : DiagramColorManagerBase() {
  override fun getEdgeColorKey(builder: DiagramBuilder, edge: DiagramEdge<*>): ColorKey? {
    val chart = getChart(builder)
    val chartEdge = chart.fromDiagramEdge(edge) ?: return DiagramColors.DEFAULT_EDGE
    // A style that has no line colour key also gets the default edge colour.
    return chart.asViewHandle().edgePainter.getEdgeStyle(chart, chartEdge).lineColorKey ?: DiagramColors.DEFAULT_EDGE
  }

  override fun getNodeBorderColor(builder: DiagramBuilder, node: DiagramNode<*>?, selected: Boolean): Color {
    val chart = getChart(builder)
    // A null node, or one that belongs to no chart, gets the base class colour.
    val chartNode = node?.let { chart.fromDiagramNode(it) } ?: return super.getNodeBorderColor(builder, node, selected)
    return chart.asViewHandle().uiParams.getNodeBorderColor(chart, chartNode, selected)
  }
}
