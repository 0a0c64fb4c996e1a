/*
 * Returns the set of nodes lying on paths between two given nodes, choosing how those paths are
 * found from the captured path filter. Both ends are required. The progress indicator is passed
 * only to the k-shortest search.
 */
package com.intellij.uml.utils

import com.intellij.diagram.DiagramNode
import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.graph.Graph
import com.intellij.util.graph.GraphAlgorithms

internal class DiagramAlgorithmServiceImplFindNodesWhichBelongToAnyPathBetweenTwoNodesAsyncClosure(private val requestParams: DiagramAlgorithmsService.PathFindingParams) 
  : (Graph<DiagramNode<Any>>,
     DiagramNode<Any>?,
     DiagramNode<Any>?,
     ProgressIndicator) -> Set<DiagramNode<*>> {
  override fun invoke(graph: Graph<DiagramNode<Any>>,
                      from: DiagramNode<Any>?,
                      to: DiagramNode<Any>?,
                      progress: ProgressIndicator): Set<DiagramNode<*>> {
    // A null from or to fails with IllegalArgumentException before any search runs.
    requireNotNull(from)
    requireNotNull(to)

    // For KShortest, the nodes of up to bound paths are merged into one linked set. A node shared
    // by several paths appears once, at the position where it was first seen. For paths A-B-D and
    // A-C-D, the result is A, B, D, C.
    return when (val filter = requestParams.pathFilter) {
      is DiagramAlgorithmsService.PathFilter.All -> GraphAlgorithms.getInstance().findNodesWhichBelongToAnyPathBetweenTwoNodes(graph, 
                                                                                                                               from, 
                                                                                                                               to).toSet()
      is DiagramAlgorithmsService.PathFilter.KShortest -> GraphAlgorithms.getInstance()
        .findKShortestPaths(graph, from, to, filter.bound, progress).flatMapTo(linkedSetOf()) { it }
      is DiagramAlgorithmsService.PathFilter.ContainingAllControlPoints -> {
        throw UnsupportedOperationException()
      }
      is DiagramAlgorithmsService.PathFilter.ContainingAnyControlPoints -> {
        throw UnsupportedOperationException()
      }
      else -> error("Unknown path filter: $filter")
    }
  }

}
