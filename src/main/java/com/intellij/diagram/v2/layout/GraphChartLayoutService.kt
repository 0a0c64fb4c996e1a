/*
 * Hands out layouters, answers questions about what each supports, and applies layouts to a chart.
 * A caller takes a layouter from the properties, or a polishing one for the current layout, and
 * may wrap it with getPartialLayouter. The does and is methods tell whether it supports
 * orientation or edge merging and what edge routing it implies. A partial layout needs
 * markElementsForPartialLayout on the same chart first. The service is an application service
 * reached through getInstance.
 */
package com.intellij.diagram.v2.layout

import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.openapi.application.ApplicationManager

/**
 * The layouters of charts and what they support; an application service.
 */
interface GraphChartLayoutService {
  /**
   * Any of these can be set as the chart's current layouter, for instance through
   * GraphChartViewSettingKtBuilder.currentLayouter.
   */
  val compactOrthogonalLayouter: GraphChartLayouter
  val componentLayouter: GraphChartLayouter
  val directedOrthogonalLayouter: GraphChartLayouter
  val hierarchicGroupLayouter: GraphChartLayouter
  val hierarchicGroupBfsLayeredLayouter: GraphChartLayouter
  val hierarchicLayouter: GraphChartLayouter
  val orthogonalGroupLayouter: GraphChartLayouter
  val channelLayouter: GraphChartLayouter
  val seriesParallelLayouter: GraphChartLayouter
  val orthogonalRemovingOverlapsLayouter: GraphChartLayouter
  val orthogonalCompactingLayouter: GraphChartLayouter
  val circularLayouter: GraphChartLayouter
  val edgeBundledCircularLayouter: GraphChartLayouter
  val radialLayouter: GraphChartLayouter
  val edgeBundledRadialLayouter: GraphChartLayouter
  val singleCycleLayouter: GraphChartLayouter
  val aRTreeLayouter: GraphChartLayouter
  val balloonLayouter: GraphChartLayouter
  val edgeBundledBalloonLayouter: GraphChartLayouter
  val familyTreeLayouter: GraphChartLayouter
  val genericTreeLayouter: GraphChartLayouter
  val hVTreeLayouter: GraphChartLayouter
  val randomLayouter: GraphChartLayouter
  val organicLayouter: GraphChartLayouter
  val edgeBundledOrganicLayouter: GraphChartLayouter
  /**
   * The edge routers share the GraphChartLayouter type with the other layouters, so isEdgeRouter
   * is the way to tell them apart at run time.
   */
  val orthogonalEdgeRouter: GraphChartLayouter
  val busOrthogonalEdgeRouter: GraphChartLayouter
  val organicEdgeRouter: GraphChartLayouter
  val edgeLabelingLayouter: GraphChartLayouter

  /**
   * Tidies the chart's current layout instead of laying it out anew.
   */
  fun getPolishingCurrentLayoutLayouter(chartHandle: GraphChartHandle<*, *>, compacting: Boolean): GraphChartLayouter

  /**
   * Lays out only the elements marked with [markElementsForPartialLayout], with [coreLayouter].
   */
  fun getPartialLayouter(coreLayouter: GraphChartLayouter, doKeepOriginalPosition: Boolean): GraphChartLayouter

  /**
   * Takes a whole GraphChartGraphLayout at once, typed to the same node and edge types as the
   * handle.
   */
  fun <N, E> applyLayout(chartHandle: GraphChartHandle<N, E>, layout: GraphChartGraphLayout<N, E>)

  fun setEdgeLabeling(layouter: GraphChartLayouter, state: Boolean)

  fun doesSupportEdgeMerging(layouter: GraphChartLayouter): Boolean

  fun doesSupportLayoutOrientation(layouter: GraphChartLayouter): Boolean

  fun doesImplyOrthogonalEdgeRouting(layouter: GraphChartLayouter): Boolean

  fun doesImplyOrganicEdgeRouting(layouter: GraphChartLayouter): Boolean

  fun getEdgeRouterForLayouter(layouter: GraphChartLayouter): GraphChartLayouter?

  fun isEdgeRouter(layouter: GraphChartLayouter): Boolean

  /**
   * Call this before running a layouter from getPartialLayouter on the same chart, since that
   * layouter works only on the marked nodes and edges.
   */
  fun <N, E> markElementsForPartialLayout(chartHandle: GraphChartHandle<N, E>, nodesToMark: List<N>, edgesToMark: List<E>)

  companion object {
    @JvmStatic
    fun getInstance(): GraphChartLayoutService =
      ApplicationManager.getApplication().getService(GraphChartLayoutService::class.java)
  }
}
