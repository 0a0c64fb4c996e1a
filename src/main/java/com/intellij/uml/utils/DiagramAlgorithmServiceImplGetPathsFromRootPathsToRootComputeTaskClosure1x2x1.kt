/*
 * Lists up to 100 shortest paths between two nodes, with cyclic paths removed.
 */
package com.intellij.uml.utils

import com.intellij.diagram.DiagramNode
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.graph.Graph
import com.intellij.util.graph.GraphAlgorithms

internal object DiagramAlgorithmServiceImplGetPathsFromRootPathsToRootComputeTaskClosure1x2x1 : (Graph<DiagramNode<Any>>, DiagramNode<Any>?, DiagramNode<Any>?, ProgressIndicator) -> Set<List<DiagramNode<Any>>> {
  override fun invoke(graph: Graph<DiagramNode<Any>>,
                      from: DiagramNode<Any>?,
                      to: DiagramNode<Any>?,
                      progress: ProgressIndicator): Set<List<DiagramNode<Any>>> {

    // A null from or to throws NullPointerException. Since paths with cycles are dropped after the
    // 100 are taken, the result can hold fewer than 100 paths.
    return GraphAlgorithms.getInstance()
      .findKShortestPaths(graph, from!!, to!!, 100, progress)
      .let { GraphAlgorithms.getInstance().removePathsWithCycles(it) }
      .toSet()
  }
}
