package com.intellij.uml.v2.layout

import com.intellij.diagram.v2.layout.GraphChartLayouter
import com.intellij.openapi.graph.layout.Layouter

/**
 * A chart layouter standing for a layouter of the graph library.
 */
class GraphChartLayouterAdapterForGraphLayouter(internal val layouter: Layouter) : GraphChartLayouter

/**
 * The graph library's layouter behind a chart layouter; every chart layouter comes from [GraphChartLayoutServiceImpl].
 */
val GraphChartLayouter.asGraphLayouter: Layouter
  get() = (this as GraphChartLayouterAdapterForGraphLayouter).layouter
