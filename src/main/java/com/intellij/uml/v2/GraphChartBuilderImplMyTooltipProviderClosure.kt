package com.intellij.uml.v2

import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.diagram.v2.painting.GraphChartTooltipProvider
import com.intellij.openapi.util.text.HtmlChunk

/**
 * The default tooltip of a chart: a node's text as plain text; edges show none.
 */
internal class GraphChartBuilderImplMyTooltipProviderClosure<N, E> : GraphChartTooltipProvider<N, E> {
  override fun getNodeHtmlTooltip(chart: GraphChartHandle<N, E>, node: N & Any): HtmlChunk = HtmlChunk.text(node.toString())
}
