/*
 * Builds a one-shot summary of a diagram graph: node and edge counts, two ratios and structural
 * flags from GraphChecker, for a graph captured at construction; the progress indicator is never
 * read.
 */
package com.intellij.uml.utils

import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.openapi.graph.algo.GraphChecker
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.progress.ProgressIndicator

internal class DiagramAlgorithmServiceImplComputeCommonGraphCharacteristicsAsyncClosure(private val graph: Graph2D) : (ProgressIndicator) -> DiagramAlgorithmsService.CommonGraphCharacteristics {
  override fun invoke(progress: ProgressIndicator): DiagramAlgorithmsService.CommonGraphCharacteristics {
    // With 4 nodes and 6 edges, the ratios are 6/4 = 1.5 and 6/(4·3) = 0.5. Negating the
    // self-loop-free and multiple-edge-free checks makes those two flags mean "has self-loops" and
    // "has multiple edges".
    return DiagramAlgorithmsService.CommonGraphCharacteristics(
      graph.nodeCount(),
      graph.edgeCount(),
      graph.edgeCount().toDouble() / graph.nodeCount(),
      graph.edgeCount().toDouble() / (graph.nodeCount() * (graph.nodeCount() - 1)),
      !GraphChecker.Statics.isSelfLoopFree(graph),
      GraphChecker.Statics.isSimple(graph),
      !GraphChecker.Statics.isMultipleEdgeFree(graph),
      GraphChecker.Statics.isConnected(graph),
      GraphChecker.Statics.isBiconnected(graph),
      GraphChecker.Statics.isStronglyConnected(graph),
      GraphChecker.Statics.isAcyclic(graph),
      GraphChecker.Statics.isBipartite(graph),
      GraphChecker.Statics.isPlanar(graph),
      GraphChecker.Statics.isForest(graph),
      GraphChecker.Statics.isTree(graph)
    )
  }
}
