/*
 * Adapts a chart group node to the grouping library's NodeGroupDescriptor, keeping its parent
 * descriptor and the owning data model. The name and closed state are read and written straight
 * through to the wrapped GraphChartGroupNode. createGroupNodeRealizer builds the library realizer
 * from those values plus the style returned by the chart's group painter.
 */
package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.v2.elements.GraphChartGroupNode
import com.intellij.diagram.v2.painting.GraphChartGroupNodePainter
import com.intellij.openapi.graph.builder.NodeGroupDescriptor
import com.intellij.openapi.graph.services.GraphGroupingService
import com.intellij.openapi.graph.view.hierarchy.GroupNodeRealizer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.ui.JBColor

class GraphChartAdapterForDiagramGroupNode<N, E>(
  internal val groupNode: GraphChartGroupNode<N>,
  val parent: NodeGroupDescriptor?,
  private val myModel: GraphChartAdapterForDiagramDataModel<N, E>,
) : UserDataHolderBase(), NodeGroupDescriptor {
  override fun getIdentifyingElement(): Any {
    return groupNode
  }

  val groupName: String
    get() = groupNode.groupName

  /**
   * Nothing is cached here; the setter writes into the wrapped group node, and the getter reads it
   * back from there.
   */
  var isClosed: Boolean
    get() = groupNode.isClosed
    set(value) {
    groupNode.setClosed(value)
  }

  /**
   * The main point to this method is to bring all the attributes from [GraphChartGroupNodePainter.GroupNodeStyle]
   * to the visual element created by the library.
   */
  fun createGroupNodeRealizer(): GroupNodeRealizer {
    // The default realizer is built from the name and the current closed state, and its fill
    // colour and both icons are then replaced from the style.
    val realizer = GraphGroupingService.getInstance().createDefaultGroupNodeRealizer(
      this.groupName, JBColor.BLACK, null, isClosed
    )
    realizer.openGroupIcon = myGroupNodeStyle.openGroupIcon
    realizer.closedGroupIcon = myGroupNodeStyle.closedGroupIcon
    realizer.fillColor = myGroupNodeStyle.fillColor
    return realizer
  }

  /**
   * Recomputed on each access, so the three reads in createGroupNodeRealizer query the painter
   * three times.
   */
  private val myGroupNodeStyle: GraphChartGroupNodePainter.GroupNodeStyle
    get() = myModel.chart.asViewHandle().groupNodePainter.getGroupNodeStyle(myModel.chart, groupNode)
}
