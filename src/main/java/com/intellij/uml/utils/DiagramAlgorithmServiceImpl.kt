/*
 * Runs graph algorithms over a diagram for the diagram algorithms service. It turns a diagram data
 * view into an adjacency graph, finds the edges on paths from a root, and prunes edges and nodes
 * that do not touch a selection. It also starts path, cycle, centrality, clustering and
 * graph-characteristics computations as background tasks that return futures. A path-finding
 * request first picks a directed or undirected graph, then wraps the algorithm in a dispatcher
 * chosen by PathDirection, and then hands it to Futures.runProgressInBackground. Centrality and
 * clustering run on a fresh Graph2D copy whose nodes map back to model objects through a NodeMap;
 * the characteristics task gets a copy of the builder's graph.
 */
package com.intellij.uml.utils

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramDataView
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.diagram.util.DiagramAlgorithmsService.CentralityMeasureType
import com.intellij.diagram.util.DiagramAlgorithmsService.ClusteringType
import com.intellij.diagram.util.DiagramAlgorithmsService.CommonGraphCharacteristics
import com.intellij.diagram.util.DiagramAlgorithmsService.PathDirection
import com.intellij.diagram.util.DiagramAlgorithmsService.PathDirection.DIRECTED_BOTH
import com.intellij.diagram.util.DiagramAlgorithmsService.PathDirection.DIRECTED_SOURCE_TO_TARGET
import com.intellij.diagram.util.DiagramAlgorithmsService.PathDirection.DIRECTED_TARGET_TO_SOURCE
import com.intellij.diagram.util.DiagramAlgorithmsService.PathDirection.UNDIRECTED
import com.intellij.diagram.util.DiagramAlgorithmsService.PathFindingParams
import com.intellij.diagram.util.DiagramSelectionService
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.graph.GraphManager
import com.intellij.openapi.graph.base.Node
import com.intellij.openapi.graph.base.NodeMap
import com.intellij.openapi.graph.util.Futures
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.progress.PerformInBackgroundOption
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.util.containers.MultiMap
import com.intellij.util.graph.Graph
import java.util.concurrent.CompletableFuture

internal class DiagramAlgorithmServiceImpl : DiagramAlgorithmsService {

  override fun <T> toDirectedGraph(diagramDataView: DiagramDataView<T>): Graph<DiagramNode<T>> {
    // Separate empty maps for outs and ins record each edge once per direction, and copying into
    // HashSets collapses duplicate nodes and edges.
    return toGraphImpl(HashSet(diagramDataView.nodes), HashSet(diagramDataView.edges), MultiMap(), MultiMap())
  }

  override fun <T> toUndirectedGraph(diagramDataView: DiagramDataView<T>): Graph<DiagramNode<T>> {
    // One map serves as both outs and ins, so an edge A->B stores B under A and A under B, giving
    // {A:[B], B:[A]}; every neighbour is then reachable either way.
    val undirectedMap = MultiMap<DiagramNode<T>, DiagramNode<T>>()
    return toGraphImpl(HashSet(diagramDataView.nodes), HashSet(diagramDataView.edges), undirectedMap, undirectedMap)
  }

  private fun <T> toGraphImpl(
    allNodes: Collection<DiagramNode<T>>,
    allEdges: Collection<DiagramEdge<T>>,
    outs: MultiMap<DiagramNode<T>, DiagramNode<T>>,
    ins: MultiMap<DiagramNode<T>, DiagramNode<T>>
  ): Graph<DiagramNode<T>> {
    // Edges are added without checking that their endpoints are in allNodes.
    for (e in allEdges) {
      val source = e.source
      val target = e.target
      outs.putValue(source, target)
      ins.putValue(target, source)
    }
    return DirectedGraphView(allNodes, ins, outs)
  }

  override fun <T> getPathsFromRoot(
    root: DiagramNode<T>, toNodes: Collection<DiagramNode<*>?>, dataModel: DiagramDataView<T>): Set<DiagramEdge<T>> {
    // With no direction given, paths follow edges from source to target.
    return getPathsFromRoot(root, toNodes, dataModel, DIRECTED_SOURCE_TO_TARGET)
  }

  override fun <T> getPathsFromRoot(
    root: DiagramNode<T>, toNodes: Collection<DiagramNode<*>?>, dataModel: DiagramDataView<T>,
    directionWrtRoot: PathDirection): Set<DiagramEdge<T>> {
    // The graph is always directed here; directionWrtRoot goes only to the task. In the map below,
    // a later edge with the same source and target overwrites an earlier one, so each ordered pair
    // keeps one edge.
    val graph = toDirectedGraph(dataModel)
    // source node -> (target node -> edge)
    val nodeToEdges = dataModel.edges
      .groupingBy { it.source }
      .fold({ _, _ -> mutableMapOf<DiagramNode<T>, DiagramEdge<T>>() }) { _, acc, edge ->
        acc.also { it[edge.target] = edge }
      }

    return try {
      // ProgressManager.run executes the task and returns its collection of node paths before this
      // method continues.
      val paths = ProgressManager.getInstance().run(
        PathsToRootTask(toNodes, root, this, graph, directionWrtRoot,
                        dataModel.project, DiagramBundle.message("task.title.calculating.paths"))
      )

      // Each pair of consecutive nodes (a, b) is looked up only as an edge a->b. For a path [R, X,
      // Y] with edges R->X and Y->X, only R->X is kept. LinkedHashSet keeps first-seen order and
      // drops edges shared by several paths.
      paths
        .flatMapTo(LinkedHashSet()) { path ->
          path
            .zipWithNext { a, b -> nodeToEdges[a]?.get(b) }
            .filterNotNull()
        }
    }
    catch (e: Exception) {
      // Any exception is logged and turned into an empty set, so callers see the same result for a
      // failure and for no paths.
      logger<DiagramAlgorithmServiceImpl>().error(e)
      emptySet()
    }
  }

  override fun <T> collectNodes(pathEdges: Collection<DiagramEdge<T>>): Set<DiagramNode<T>> {
    // Both endpoints of every edge are collected, and a node shared by several edges appears once.
    return pathEdges.flatMapTo(HashSet()) { listOf(it.target, it.source) }
  }

  override fun <T> removeNonSelectedDependencies(diagramDataModel: DiagramDataModel<T>) {
    // The model is cast to a view, so this overload expects a model that also implements
    // DiagramDataView.
    val view = diagramDataModel as DiagramDataView<T>
    val selectedNodes = DiagramSelectionService.getInstance().getSelectedNodes(diagramDataModel.builder) as List<DiagramNode<*>?>
    removeNonSelectedDependencies(view, selectedNodes)
  }

  override fun <T> removeNonSelectedDependencies(diagramDataView: DiagramDataView<T>, selectedNodes: List<DiagramNode<*>?>) {
    // With an empty selection, nothing is removed.
    if (selectedNodes.isEmpty()) {
      return
    }
    // An edge is removed only when neither endpoint is selected. With selection {A} and edges A->B
    // and C->D, only C->D goes.
    val edgesToRemove = diagramDataView.edges.filter { edge ->
      edge != null && !selectedNodes.contains(edge.source) && !selectedNodes.contains(edge.target)
    }
    // Edges are removed first so that neighbours are taken only from the surviving edges.
    edgesToRemove.forEach { diagramDataView.edges.remove(it) }
    // The nodes to keep are the endpoints of the surviving edges plus the selection. In the
    // example that is {A, B}, so C and D are removed.
    val selectedNodesAndTheirNeighbours = HashSet<DiagramNode<*>?>(collectNodes(diagramDataView.edges)).apply {
      addAll(selectedNodes)
    }
    // Nodes to remove are gathered into a separate list before any removal, so the node collection
    // is not changed while it is being filtered.
    val nodesToRemove = diagramDataView.nodes.filterNotTo(mutableListOf()) { node ->
        selectedNodesAndTheirNeighbours.contains(node)
    }
    nodesToRemove.forEach { diagramDataView.nodes.remove(it) }
  }

  override fun
    /**
     * The three finders below differ only in the algorithm object passed to the shared runner.
     */
    findNodesWhichBelongToAnyPathBetweenTwoNodesAsync(builder: DiagramBuilder,
                                                requestParams: PathFindingParams): CompletableFuture<Set<DiagramNode<*>?>> {
    return runPathFindingAlgorithmAsync(
      requestParams, builder, FindNodesInAnyPath(requestParams)
    )
  }

  override fun
    findNodeNeighbourhoodAsync(builder: DiagramBuilder,
                         requestParams: PathFindingParams): CompletableFuture<Set<DiagramNode<*>?>> {
    return runPathFindingAlgorithmAsync(
      requestParams, builder, FindNodeNeighbourhood(requestParams)
    )
  }

  override fun
    findAllSimpleCyclesAsync(builder: DiagramBuilder,
                       requestParams: PathFindingParams): CompletableFuture<Set<List<DiagramNode<*>>>> {
    return runPathFindingAlgorithmAsync(
      requestParams, builder, FindAllSimpleCycles(requestParams)
    )

  }

  /**
   * The graph and the dispatching wrapper are built on the calling thread; only the wrapped
   * algorithm runs in the background task.
   */
  private fun<R> runPathFindingAlgorithmAsync(
    requestParams: PathFindingParams, builder: DiagramBuilder,
    algorithm: (Graph<DiagramNode<Any>>, DiagramNode<Any>, DiagramNode<Any>, ProgressIndicator) -> Set<R>): CompletableFuture<Set<R>>
  {
    // All three directed modes share one directed graph; the dispatcher chooses which way to
    // traverse it.
    val graph: Graph<DiagramNode<Any>> = when (requestParams.pathDirection) {
      DIRECTED_SOURCE_TO_TARGET,
      DIRECTED_TARGET_TO_SOURCE,
      DIRECTED_BOTH -> DiagramAlgorithmsService.getInstance().toDirectedGraph(builder.dataModel as DiagramDataView<Any>)
      UNDIRECTED -> DiagramAlgorithmsService.getInstance().toUndirectedGraph(builder.dataModel as DiagramDataView<Any>)
    }
    val readyToStartTask = wrapAlgorithmWithPathDirectionDispatching(graph, requestParams.source, requestParams.target,
                                                                     requestParams.pathDirection,
                                                                     algorithm
    )
    // The returned future completes with the set the wrapped algorithm produces.
    return Futures.runProgressInBackground(builder.project,
                                           DiagramBundle.message("diagram.path.finding"),
                                           true,
                                           PerformInBackgroundOption.ALWAYS_BACKGROUND,
                                           null,
                                           readyToStartTask)
  }

  /**
   * Maps a PathDirection onto the order of endpoints given to the algorithm and returns a function
   * that only needs a ProgressIndicator.
   */
  internal fun <T, R> wrapAlgorithmWithPathDirectionDispatching(
    graph: Graph<DiagramNode<T>>, source: DiagramNode<T>, target: DiagramNode<T>, pathDirection: PathDirection,
    algorithm: (Graph<DiagramNode<T>>, DiagramNode<T>, DiagramNode<T>, ProgressIndicator) -> Set<R>): (ProgressIndicator) -> Set<R> {
    return when (pathDirection) {
      DIRECTED_SOURCE_TO_TARGET,
      UNDIRECTED -> {
        // UNDIRECTED can run forward because its graph already links every edge both ways.
        DispatchForward(algorithm, graph, source, target)
      }
      DIRECTED_TARGET_TO_SOURCE -> {
        // Target and source are swapped here, so the algorithm searches from the request's target.
        DispatchReverse(algorithm, graph, target, source)
      }
      DIRECTED_BOTH -> {
        // DispatchBoth receives the endpoints in request order.
        DispatchBoth(algorithm, graph, source, target)
      }
    }
  }

  override fun computeCommonGraphCharacteristicsAsync(builder: DiagramBuilder): CompletableFuture<CommonGraphCharacteristics> {
    // The graph is copied on the calling thread, and the background task works on that copy.
    val graph = builder.graph.createCopy() as Graph2D
    return Futures.runProgressInBackground(builder.project, DiagramBundle.message("diagram.computing.characteristics"),
                                           true,
                                           PerformInBackgroundOption.ALWAYS_BACKGROUND,
                                           null,
                                           ComputeCommonGraphCharacteristics(graph))
  }

  override fun measureCentralityAsync(builder: DiagramBuilder, type: CentralityMeasureType): CompletableFuture<Map<DiagramNode<*>, Double>> {
    // Destructures into the bare graph copy and the map from copy nodes back to model node
    // objects.
    val (graph, node2Model) = copyGraphWithMappingsToModel(builder)
    return Futures.runProgressInBackground(builder.project, DiagramBundle.message("diagram.measuring.centrality"),
                                           true,
                                           PerformInBackgroundOption.ALWAYS_BACKGROUND,
                                           null,
                                           MeasureCentrality(graph, type, node2Model))
  }

  override fun runAutoClusteringAsync(builder: DiagramBuilder, type: ClusteringType): CompletableFuture<Map<DiagramNode<*>, Int>> {
    val (graph, node2Model) = copyGraphWithMappingsToModel(builder)
    // Records each model node's current center as a point before the task starts. The non-null
    // assertion throws if a node object has no graph node.
    val modelNode2Position = builder.nodeObjects.associateWith { nodeObject ->
      val node = builder.graph.getRealizer(builder.getNode(nodeObject)!!)
      GraphManager.getGraphManager().createYPoint(node.centerX, node.centerY)
    }
    return Futures.runProgressInBackground(builder.project, DiagramBundle.message("diagram.auto.clustering"),
                                           true,
                                           PerformInBackgroundOption.ALWAYS_BACKGROUND,
                                           null,
                                           AutoClustering(graph, type, node2Model, modelNode2Position))
  }

  /**
   * Builds a Graph2D with one node per builder node object and one edge per edge object, without
   * copying any realizer data.
   */
  private fun copyGraphWithMappingsToModel(builder: DiagramBuilder): Pair<Graph2D, NodeMap> {
    val map = GraphManager.getGraphManager().createGraph2D()
    // Maps each builder graph node to its copy so that edges can be rebuilt between the copies.
    val mapModel2Diagram = mutableMapOf<Node, Node>()
    val map2model = map.createNodeMap()
    builder.nodeObjects.forEach { nodeObject ->
      val nativeNode = builder.getNode(nodeObject)!!
      val mapNode = map.createNode()!!
      mapModel2Diagram[nativeNode] = mapNode
      // The returned NodeMap lets results computed on the copy be reported against model node
      // objects.
      map2model[mapNode] = nodeObject
    }
    builder.edgeObjects.forEach {
      val nativeEdge = builder.getEdge(it)!!
      // Each edge is recreated between the copies of its original source and target, which keeps
      // its direction.
      map.createEdge(mapModel2Diagram[nativeEdge.source()], mapModel2Diagram[nativeEdge.target()])
    }
    return map to map2model
  }
}
