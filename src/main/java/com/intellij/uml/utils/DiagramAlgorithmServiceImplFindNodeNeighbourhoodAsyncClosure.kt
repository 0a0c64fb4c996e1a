/*
 * Finds the nodes reachable from a start node, or the nodes that can reach an end node, within a
 * hop bound taken from the captured path filter.
 */
package com.intellij.uml.utils

import com.intellij.diagram.DiagramNode
import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.graph.Graph
import com.intellij.util.graph.GraphAlgorithms

internal class DiagramAlgorithmServiceImplFindNodeNeighbourhoodAsyncClosure(private val requestParams: DiagramAlgorithmsService.PathFindingParams)
  : (Graph<DiagramNode<Any>>,
     DiagramNode<Any>?,
     DiagramNode<Any>?,
     ProgressIndicator) -> Set<DiagramNode<*>> {
  override fun invoke(graph: Graph<DiagramNode<Any>>,
                      from: DiagramNode<Any>?,
                      to: DiagramNode<Any>?,
                      progress: ProgressIndicator): Set<DiagramNode<*>> {

    // Only KShortest supplies a limit; every other filter searches without a bound.
    val bound = when (val filter = requestParams.pathFilter) {
      is DiagramAlgorithmsService.PathFilter.KShortest -> filter.bound
      else -> Int.MAX_VALUE
    }

    // When both ends are given, from wins and to is ignored. Inverting the edges turns "nodes
    // reachable from to" into "nodes that reach to". With neither end, the result is empty.
    return when {
      from != null -> GraphAlgorithms.getInstance().findNodeNeighbourhood(graph, from, bound).toSet()
      to != null -> GraphAlgorithms.getInstance().findNodeNeighbourhood(GraphAlgorithms.getInstance().invertEdgeDirections(graph),
                                                                        to,
                                                                        bound).toSet()
      else -> setOf()
    }
  }
}
