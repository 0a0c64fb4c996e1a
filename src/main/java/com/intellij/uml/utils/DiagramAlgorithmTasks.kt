/*
 * Wraps graph algorithms as functions of a ProgressIndicator so they can run as background work.
 * The three Dispatch classes fix a graph and two endpoints and decide how the algorithm is called.
 * PathsToRootTask is a cancellable task: for each target node, it asks the service for a
 * dispatcher in the chosen direction, runs it, and collects every path it returns.
 */
package com.intellij.uml.utils

import com.intellij.diagram.DiagramNode
import com.intellij.diagram.util.DiagramAlgorithmsService.PathDirection
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.util.graph.Graph

/**
 * Short internal names for the long closure type names on the right; they add no behaviour.
 */
internal typealias FindNodesInAnyPath = DiagramAlgorithmServiceImplFindNodesWhichBelongToAnyPathBetweenTwoNodesAsyncClosure
internal typealias FindNodeNeighbourhood = DiagramAlgorithmServiceImplFindNodeNeighbourhoodAsyncClosure
internal typealias FindAllSimpleCycles = DiagramAlgorithmServiceImplFindAllSimpleCyclesAsyncClosure
internal typealias ComputeCommonGraphCharacteristics = DiagramAlgorithmServiceImplComputeCommonGraphCharacteristicsAsyncClosure

/**
 * Runs the algorithm from source to target.
 */
internal class DispatchForward<T, R>(
  private val algorithm: (Graph<DiagramNode<T>>, DiagramNode<T>, DiagramNode<T>, ProgressIndicator) -> Set<R>,
  private val graph: Graph<DiagramNode<T>>,
  private val source: DiagramNode<T>,
  private val target: DiagramNode<T>,
) : (ProgressIndicator) -> Set<R> {
  override fun invoke(indicator: ProgressIndicator): Set<R> = algorithm(graph, source, target, indicator)
}

/**
 * Runs the algorithm between the given nodes, which the caller passes in swapped order.
 */
internal class DispatchReverse<T, R>(
  private val algorithm: (Graph<DiagramNode<T>>, DiagramNode<T>, DiagramNode<T>, ProgressIndicator) -> Set<R>,
  private val graph: Graph<DiagramNode<T>>,
  private val source: DiagramNode<T>,
  private val target: DiagramNode<T>,
) : (ProgressIndicator) -> Set<R> {
  /**
   * Calls the algorithm with source and target exactly as stored; swapping them is left to the
   * caller.
   */
  override fun invoke(indicator: ProgressIndicator): Set<R> = algorithm(graph, source, target, indicator)
}

/**
 * Runs the algorithm in both directions and joins the results.
 */
internal class DispatchBoth<T, R>(
  private val algorithm: (Graph<DiagramNode<T>>, DiagramNode<T>, DiagramNode<T>, ProgressIndicator) -> Set<R>,
  private val graph: Graph<DiagramNode<T>>,
  private val source: DiagramNode<T>,
  private val target: DiagramNode<T>,
) : (ProgressIndicator) -> Set<R> {
  /**
   * Forward results come first, followed by the reverse results not already present; equality of R
   * decides what counts as a duplicate.
   */
  override fun invoke(indicator: ProgressIndicator): Set<R> =
    LinkedHashSet(algorithm(graph, source, target, indicator)).apply { addAll(algorithm(graph, target, source, indicator)) }
}

/**
 * Finds the shortest paths between the root and each of the given nodes, in the given direction.
 */
internal class PathsToRootTask<T>(
  private val toNodes: Collection<DiagramNode<*>?>,
  private val root: DiagramNode<T>,
  private val service: DiagramAlgorithmServiceImpl,
  private val graph: Graph<DiagramNode<T>>,
  private val direction: PathDirection,
  project: Project,
  title: String,
) : Task.WithResult<Set<List<DiagramNode<T>>>, Exception>(project, title, true) {
  /**
   * Null targets are skipped. checkCanceled, called before each target, ends the loop with an
   * exception when the task is cancelled. Paths for all targets are merged in a LinkedHashSet, so
   * a path found for two targets is kept once, and no targets gives an empty set. The unchecked
   * casts fit the closure and each target to the root's node type.
   */
  @Suppress("UNCHECKED_CAST")
  override fun compute(indicator: ProgressIndicator): Set<List<DiagramNode<T>>> {
    val paths = LinkedHashSet<List<DiagramNode<T>>>()
    for (node in toNodes) {
      if (node == null) continue
      indicator.checkCanceled()
      val algorithm = DiagramAlgorithmServiceImplGetPathsFromRootPathsToRootComputeTaskClosure1x2x1
        as (Graph<DiagramNode<T>>, DiagramNode<T>, DiagramNode<T>, ProgressIndicator) -> Set<List<DiagramNode<T>>>
      // The service returns a dispatching function for this direction, which is applied at once to
      // the same indicator.
      paths.addAll(service.wrapAlgorithmWithPathDirectionDispatching(graph, root, node as DiagramNode<T>, direction, algorithm)(indicator))
    }
    return paths
  }
}
