/*
 * Wraps a chart node of type N as an old-API DiagramNode. It takes its tooltip from the chart's
 * tooltip provider and its provider from the data model. The raw node is its identity, and the
 * class is open for subclasses.
 */
package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramProvider
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.uml.v2.handles.GraphChartHandleImpl
import javax.swing.Icon

open class GraphChartAdapterForDiagramNode<N, E>(
  internal val node: N & Any,
  private val myModel: GraphChartAdapterForDiagramDataModel<N, E>,
) : UserDataHolderBase(), DiagramNode<Any> {
  private val myChart: GraphChartHandleImpl<N, E>
    get() = myModel.chart
  /**
   * Rebuilt from the tooltip provider on each call; the HTML tooltip object is returned as its
   * string form.
   */
  override fun getTooltip(): String =
    myChart.asViewHandle().tooltipProvider.getNodeHtmlTooltip(myChart, node).toString()

  override fun getIcon(): Icon? = null

  override fun getIdentifyingElement(): Any {
    return node
  }

  override fun getProvider(): DiagramProvider<Any> {
    return myModel.provider
  }
}
