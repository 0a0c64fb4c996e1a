package com.intellij.diagram.v2.dsl

import com.intellij.diagram.v2.painting.GraphChartNodePainter
import com.intellij.diagram.v2.painting.GraphChartPainterService

/**
 * Chooses the node painter in [GraphChartKtConfigurator.nodePainter]; the chart keeps its painter when none is set.
 */
class GraphChartNodePainterKtBuilder<N, E> {
  var painter: GraphChartNodePainter<N, E>? = null

  /**
   * Draws each node as one label with the text and icon that [provider] gives.
   */
  fun labelWithIconNodePainter(provider: GraphChartPainterService.LabelWithIconNodeStyleProvider<N, E>) {
    painter = GraphChartPainterService.getInstance().getLabelWithIconNodePainter(provider)
  }
}
