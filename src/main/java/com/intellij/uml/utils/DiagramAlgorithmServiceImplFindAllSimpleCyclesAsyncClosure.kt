/*
 * Collects the simple cycles of a diagram graph that pass the request's path filter, which the
 * instance captures at construction. Each filter is mapped to a GraphAlgorithms call, and results
 * go into one ordered set. The from, to and progress arguments are never read.
 */
package com.intellij.uml.utils

import com.intellij.diagram.DiagramNode
import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.graph.Graph
import com.intellij.util.graph.GraphAlgorithms

internal class DiagramAlgorithmServiceImplFindAllSimpleCyclesAsyncClosure(private val requestParams: DiagramAlgorithmsService.PathFindingParams)
  : (Graph<DiagramNode<Any>>,
     DiagramNode<Any>?,
     DiagramNode<Any>?,
     ProgressIndicator) -> Set<List<DiagramNode<*>>> {
  override fun invoke(graph: Graph<DiagramNode<Any>>,
                      from: DiagramNode<Any>?,
                      to: DiagramNode<Any>?,
                      progress: ProgressIndicator): Set<List<DiagramNode<*>>> {
    // A linked set keeps cycles in the order they were found and drops a cycle reported twice.
    val cycles = linkedSetOf<List<DiagramNode<*>>>()
    when (val pathFilter = requestParams.pathFilter) {
      is DiagramAlgorithmsService.PathFilter.All -> GraphAlgorithms.getInstance().iterateOverAllSimpleCycles(graph, cycles::add)
      is DiagramAlgorithmsService.PathFilter.KShortest -> throw UnsupportedOperationException()
      is DiagramAlgorithmsService.PathFilter.ContainingAllControlPoints -> {
        // An empty control-point list leaves the result empty here, unlike the any-points branch
        // below.
        if (pathFilter.controlPoints.isNotEmpty()) {
          // Any cycle containing all control points must pass through the first one, so the search
          // starts only from that node. The containsAll filter then keeps, for points A and B,
          // only cycles through both A and B.
          val allCycles = GraphAlgorithms.getInstance().findCycles(graph, pathFilter.controlPoints.first() as DiagramNode<Any>)
          allCycles.filter { cycle -> cycle.containsAll(pathFilter.controlPoints) }.forEach { cycle -> cycles.add(cycle) }
        }
      }
      is DiagramAlgorithmsService.PathFilter.ContainingAnyControlPoints -> {
        if (pathFilter.controlPoints.isNotEmpty()) {
          // All simple cycles are walked, and a cycle is kept when it touches any control point.
          GraphAlgorithms.getInstance().iterateOverAllSimpleCycles(graph) { cycle ->
            if (pathFilter.controlPoints.any { point -> point in cycle }) cycles.add(cycle)
          }
        } else {
          // With no control points to match, every simple cycle is kept, the same as the All
          // filter.
          GraphAlgorithms.getInstance().iterateOverAllSimpleCycles(graph, cycles::add)
        }
      }
      else -> error("Unknown path filter: $pathFilter")
    }

    return cycles
  }
}
