package com.intellij.diagram.v2.dsl

import com.intellij.diagram.v2.painting.GraphChartGroupNodePainter

/**
 * Chooses the group node painter in [GraphChartKtConfigurator.groupNodePainter]; the chart keeps its painter when none is set.
 */
class GraphChartGroupNodePainterKtBuilder<N, E> {
  var painter: GraphChartGroupNodePainter<N, E>? = null
}
