package com.intellij.diagram.v2.painting

import com.intellij.diagram.v2.elements.GraphChartGroupNode
import com.intellij.diagram.v2.handles.GraphChartHandle
import java.awt.Color
import javax.swing.Icon

/**
 * Gives the look of each group of nodes of a chart.
 */
fun interface GraphChartGroupNodePainter<N, E> {
  fun getGroupNodeStyle(chart: GraphChartHandle<N, E>, groupNode: GraphChartGroupNode<N>): GroupNodeStyle

  data class GroupNodeStyle(val openGroupIcon: Icon?, val closedGroupIcon: Icon?, val fillColor: Color?)
}
