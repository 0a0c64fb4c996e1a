package com.intellij.diagram.v2.dsl

import com.intellij.diagram.v2.painting.GraphChartEdgePainter
import com.intellij.diagram.v2.painting.GraphChartPainterService

/**
 * Chooses the edge painter in [GraphChartKtConfigurator.edgePainter]; the chart keeps its painter when none is set.
 */
class GraphChartEdgePainterKtBuilder<N, E> {
  var painter: GraphChartEdgePainter<N, E>? = null

  /**
   * Draws each edge in the style that [styleProvider] gives for it.
   */
  fun defaultEdgePainter(styleProvider: GraphChartEdgePainter<N, E>) {
    painter = GraphChartPainterService.getInstance().getDefaultEdgePainter(styleProvider)
  }
}
