/*
 * Bridges the chart-level layout API to the graph layout service. Every layouter property and
 * factory asks GraphLayoutService.getInstance() for a layouter and wraps it in
 * GraphChartLayouterAdapterForGraphLayouter. The configuration and query methods go the other way:
 * they unwrap a chart layouter through asGraphLayouter and forward it to the service. The class
 * keeps no state and looks the service up again on every call. Methods that need the underlying
 * graph or graph builder cast the chart handle to GraphChartHandleImpl and reach it through
 * diagramHandle.
 */
package com.intellij.uml.v2.layout

import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.diagram.v2.layout.GraphChartGraphLayout
import com.intellij.diagram.v2.layout.GraphChartLayoutService
import com.intellij.diagram.v2.layout.GraphChartLayouter
import com.intellij.openapi.graph.services.GraphLayoutService
import com.intellij.uml.v2.handles.GraphChartHandleImpl

/**
 * Has no fields, and every member delegates straight to the service singleton, so its results
 * depend only on what that service returns at the time of the call.
 */
class GraphChartLayoutServiceImpl : GraphChartLayoutService {

  /**
   * Like every property below, this getter builds a new adapter on each read, so two reads of the
   * same property give two distinct adapter objects around whatever the service returned.
   */
  override val compactOrthogonalLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().compactOrthogonalLayouter)

  override val componentLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().componentLayouter)

  override val directedOrthogonalLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().directedOrthogonalLayouter)

  /**
   * Backed by the service's groupLayouter property, whose name differs from this property's name.
   */
  override val hierarchicGroupLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().groupLayouter)

  override val hierarchicGroupBfsLayeredLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().hierarchicGroupBfsLayeredLayouter)

  override val hierarchicLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().hierarchicLayouter)

  override val orthogonalGroupLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().orthogonalGroupLayouter)

  override val channelLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().channelLayouter)

  override val seriesParallelLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().seriesParallelLayouter)

  override val orthogonalRemovingOverlapsLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().orthogonalRemovingOverlapsLayouter)

  override val orthogonalCompactingLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().orthogonalCompactingLayouter)

  /**
   * The handle must be a GraphChartHandleImpl; any other GraphChartHandle makes the cast throw
   * ClassCastException before the service is reached.
   */
  override fun getPolishingCurrentLayoutLayouter(chartHandle: GraphChartHandle<*, *>,
                                                 compacting: Boolean): GraphChartLayouter {
    // The service receives the diagram's graph builder rather than the chart handle, and the
    // compacting flag passes through unchanged.
    val layouter = GraphLayoutService.getInstance().getPolishingCurrentLayoutLayouter((chartHandle as GraphChartHandleImpl)
                                                                                        .diagramHandle.graphBuilder, compacting)
    return GraphChartLayouterAdapterForGraphLayouter(layouter)
  }

  override val circularLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().circularLayouter)

  override val edgeBundledCircularLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().edgeBundledCircularLayouter)

  override val radialLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().radialLayouter)

  override val edgeBundledRadialLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().edgeBundledRadialLayouter)

  override val singleCycleLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().singleCycleLayouter)

  override val aRTreeLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().arTreeLayouter)

  override val balloonLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().balloonLayouter)

  override val edgeBundledBalloonLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().edgeBundledBalloonLayouter)

  override val familyTreeLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().familyTreeLayouter)

  override val genericTreeLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().genericTreeLayouter)

  override val hVTreeLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().hvTreeLayouter)

  override val randomLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().randomLayouter)

  override val organicLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().organicLayouter)

  override val edgeBundledOrganicLayouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().edgeBundledOrganicLayouter)

  override val orthogonalEdgeRouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().orthogonalEdgeRouter)

  override val busOrthogonalEdgeRouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().busOrthogonalEdgeRouter)

  override val organicEdgeRouter: GraphChartLayouter
    get() = GraphChartLayouterAdapterForGraphLayouter(GraphLayoutService.getInstance().organicEdgeRouter)

  /**
   * The core layouter is unwrapped, handed to the service together with doKeepOriginalPosition,
   * and the service's result is wrapped again. The returned object is therefore a new adapter, not
   * coreLayouter itself.
   */
  override fun getPartialLayouter(coreLayouter: GraphChartLayouter,
                                  doKeepOriginalPosition: Boolean): GraphChartLayouter {
    val layouter = GraphLayoutService.getInstance().getPartialLayouter(coreLayouter.asGraphLayouter, doKeepOriginalPosition)
    return GraphChartLayouterAdapterForGraphLayouter(layouter)
  }

  override val edgeLabelingLayouter: GraphChartLayouter
    get() {
      // Reads the service property into a local and then wraps it, the same as the one-line
      // getters, so this getter also yields a new adapter on each read.
      val layouter = GraphLayoutService.getInstance().edgeLabelingLayouter
      return GraphChartLayouterAdapterForGraphLayouter(layouter)
    }

  override fun <N, E> applyLayout(chartHandle: GraphChartHandle<N, E>,
                                  layout: GraphChartGraphLayout<N, E>) {
    throw NotImplementedError()
  }

  override fun setEdgeLabeling(layouter: GraphChartLayouter, state: Boolean) {
    // Forwards the flag with the unwrapped layouter; nothing is recorded in this class, so any
    // later effect depends entirely on the service.
    GraphLayoutService.getInstance().setEdgeLabeling(layouter.asGraphLayouter, state)
  }

  override fun doesSupportEdgeMerging(layouter: GraphChartLayouter): Boolean {
    // This and the following capability checks answer solely from the service for the unwrapped
    // layouter, with no caching or extra logic here.
    return GraphLayoutService.getInstance().doesSupportEdgeMerging(layouter.asGraphLayouter)
  }

  override fun doesSupportLayoutOrientation(layouter: GraphChartLayouter): Boolean {
    return GraphLayoutService.getInstance().doesSupportLayoutOrientation(layouter.asGraphLayouter)
  }

  override fun doesImplyOrthogonalEdgeRouting(layouter: GraphChartLayouter): Boolean {
    return GraphLayoutService.getInstance().doesImplyOrthogonalEdgeRouting(layouter.asGraphLayouter)
  }

  override fun doesImplyOrganicEdgeRouting(layouter: GraphChartLayouter): Boolean {
    return GraphLayoutService.getInstance().doesImplyOrganicEdgeRouting(layouter.asGraphLayouter)
  }

  override fun getEdgeRouterForLayouter(layouter: GraphChartLayouter): GraphChartLayouter? {
    // A null from the service means no router is available for this layouter, and it is returned
    // as null; any other router is wrapped so callers get the chart-level type.
    val router = GraphLayoutService.getInstance().getEdgeRouterForLayouter(layouter.asGraphLayouter)
    return if (router != null) GraphChartLayouterAdapterForGraphLayouter(router) else null
  }

  override fun isEdgeRouter(layouter: GraphChartLayouter): Boolean {
    return GraphLayoutService.getInstance().isEdgeRouter(layouter.asGraphLayouter)
  }

  override fun <N, E> markElementsForPartialLayout(chartHandle: GraphChartHandle<N, E>,
                                                   nodesToMark: List<N>,
                                                   edgesToMark: List<E>) {
    // Requires a GraphChartHandleImpl, the same as getPolishingCurrentLayoutLayouter; a different
    // handle type fails on this cast.
    val handleImpl = chartHandle as GraphChartHandleImpl
    // Each node and edge is converted with toGraphNode or toGraphEdge, and map keeps order and
    // size, so empty lists go through as empty lists. The marks apply to the diagram's graph
    // rather than to its graph builder.
    GraphLayoutService.getInstance().markElementsForPartialLayout(handleImpl.diagramHandle.graph,
                                                                  nodesToMark.map { handleImpl.toGraphNode(it) },
                                                                  edgesToMark.map { handleImpl.toGraphEdge(it) })
  }
}
