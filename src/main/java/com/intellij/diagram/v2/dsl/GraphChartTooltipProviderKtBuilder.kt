/*
 * Wraps an optional node-tooltip function in a GraphChartTooltipProvider. Only getNodeHtmlTooltip
 * is overridden, so edge tooltips and popups keep the interface defaults.
 */
package com.intellij.diagram.v2.dsl

import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.diagram.v2.painting.GraphChartTooltipProvider
import com.intellij.openapi.util.text.HtmlChunk

/**
 * Sets up the tooltips in [GraphChartKtConfigurator.tooltipProvider]; a node's tooltip is its text unless set.
 */
class GraphChartTooltipProviderKtBuilder<N, E> {
  private var myNodeTooltip: ((GraphChartHandle<N, E>, N) -> HtmlChunk)? = null

  fun htmlBasedNodeTooltip(nodeTooltip: (GraphChartHandle<N, E>, N) -> HtmlChunk) {
    myNodeTooltip = nodeTooltip
  }

  fun build(): GraphChartTooltipProvider<N, E> {
    // Read once, so a later htmlBasedNodeTooltip call does not change a provider that was already
    // built.
    val nodeTooltip = myNodeTooltip
    return object : GraphChartTooltipProvider<N, E> {
      /**
       * For example, a node whose toString is "A" gets the plain text tooltip A when no function
       * was set.
       */
      override fun getNodeHtmlTooltip(chart: GraphChartHandle<N, E>, node: N & Any): HtmlChunk =
        nodeTooltip?.invoke(chart, node) ?: HtmlChunk.text(node.toString())
    }
  }
}
