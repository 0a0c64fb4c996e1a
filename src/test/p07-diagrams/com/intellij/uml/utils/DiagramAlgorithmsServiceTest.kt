/*
 * Tests DiagramAlgorithmsService on small TestDiagram graphs that the diagram helper builds from
 * pairs of edges. The tests cover graph conversion, pruning to a selection, path and neighbourhood
 * search, and simple cycles with control-point filters. They also cover graph characteristics,
 * centrality and automatic clustering. Results are compared as sets of node names, so order does
 * not matter. Asynchronous calls are awaited with a ten-second timeout.
 */
package com.intellij.uml.utils

import com.intellij.diagram.DiagramNode
import com.intellij.diagram.TestDiagram
import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.diagram.util.DiagramAlgorithmsService.CentralityMeasureType
import com.intellij.diagram.util.DiagramAlgorithmsService.ClusteringType
import com.intellij.diagram.util.DiagramAlgorithmsService.PathDirection
import com.intellij.diagram.util.DiagramAlgorithmsService.PathFilter
import com.intellij.diagram.util.DiagramAlgorithmsService.PathFindingParams
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.TimeUnit

class DiagramAlgorithmsServiceTest {
  private val service = DiagramAlgorithmsService.getInstance()

  /**
   * A null node throws through !!.
   */
  private fun names(nodes: Collection<DiagramNode<*>?>) = nodes.map { it!!.identifyingElement as String }.toSet()

  /**
   * Creates each distinct endpoint once as a node, in first-seen order, then adds one edge per
   * pair.
   */
  private fun diagram(vararg edges: Pair<String, String>) = TestDiagram().apply {
    nodes(*edges.flatMap { listOf(it.first, it.second) }.distinct().toTypedArray())
    edges.forEach { edge(it.first, it.second) }
  }

  @Test
  fun `the service registered for the host turns the model into a directed graph`() {
    val diagram = diagram("a" to "b", "b" to "c")
    val graph = service.toDirectedGraph(diagram.model)
    // Out-neighbours follow edge direction: a→b gives a only b, and c, which has no outgoing edge,
    // gives none.
    assertEquals(setOf("b"), names(graph.getOut(diagram.node("a")).asSequence().toList()))
    assertEquals(setOf("a"), names(graph.getIn(diagram.node("b")).asSequence().toList()))
    assertEquals(emptySet<String>(), names(graph.getOut(diagram.node("c")).asSequence().toList()))
  }

  @Test
  fun `the undirected graph links each edge both ways`() {
    val diagram = diagram("a" to "b", "b" to "c")
    val graph = service.toUndirectedGraph(diagram.model)
    // b reaches a through the reversed a→b edge and c through b→c.
    assertEquals(setOf("a", "c"), names(graph.getOut(diagram.node("b")).asSequence().toList()))
  }

  @Test
  fun `removing non-selected dependencies keeps the selection and its neighbours`() {
    // Selection a keeps its neighbour b. The unrelated pair c–d goes, and so does e, a neighbour
    // of b but not of a, along with b→e.
    val diagram = diagram("a" to "b", "c" to "d", "b" to "e")
    service.removeNonSelectedDependencies(diagram.model, listOf(diagram.node("a")))
    assertEquals(setOf("a", "b"), names(diagram.model.nodes))
    assertEquals(listOf("a" to "b"), diagram.model.edges.map { it.source.identifyingElement to it.target.identifyingElement })
  }

  @Test
  fun `an empty selection removes nothing`() {
    val diagram = diagram("a" to "b", "c" to "d")
    service.removeNonSelectedDependencies(diagram.model, emptyList())
    // An empty selection keeps all 4 nodes and 2 edges.
    assertEquals(4, diagram.model.nodes.size)
    assertEquals(2, diagram.model.edges.size)
  }

  @Test
  fun `paths from the root collect the edges of every path to the given nodes`() {
    // Two paths lead from a to c: a→b→c and a→c. The edge c→x lies past the target, so it is not
    // collected.
    val diagram = diagram("a" to "b", "b" to "c", "a" to "c", "c" to "x")
    val edges = service.getPathsFromRoot(diagram.node("a"), listOf(diagram.node("c")), diagram.model)
    assertEquals(setOf("a" to "b", "b" to "c", "a" to "c"), edges.map { it.source.identifyingElement to it.target.identifyingElement }.toSet())
    // The nodes are the endpoints of the collected edges.
    assertEquals(setOf("a", "b", "c"), names(service.collectNodes(edges)))
  }

  @Test
  fun `paths against the edge direction are found only when asked for`() {
    val diagram = diagram("b" to "a")
    // The only edge is b→a. Following edge direction, a reaches nothing, while the reverse
    // direction walks b→a backwards and yields its one edge.
    assertTrue(service.getPathsFromRoot(diagram.node("a"), listOf(diagram.node("b")), diagram.model).isEmpty())
    val reverse = service.getPathsFromRoot(diagram.node("a"), listOf(diagram.node("b")), diagram.model, PathDirection.DIRECTED_TARGET_TO_SOURCE)
    assertEquals(1, reverse.size)
  }

  @Test
  fun `the neighbourhood of a node is bounded by the k-shortest bound`() {
    val diagram = diagram("a" to "b", "b" to "c", "c" to "d")
    // On the chain a→b→c→d, a bound of 2 reaches b and c but not d, which is three edges away.
    val params = PathFindingParams(diagram.node("a"), diagram.node("a"), PathDirection.DIRECTED_SOURCE_TO_TARGET, PathFilter.KShortest(2))
    val found = service.findNodeNeighbourhoodAsync(diagram.builder, params).get(10, TimeUnit.SECONDS)
    assertEquals(setOf("a", "b", "c"), names(found))
  }

  @Test
  fun `nodes on any path between two nodes leave out dead ends`() {
    // x is reachable from a but cannot reach d, so it is on no a-to-d path.
    val diagram = diagram("a" to "b", "b" to "d", "a" to "c", "c" to "d", "b" to "x")
    val params = PathFindingParams(diagram.node("a"), diagram.node("d"), PathDirection.DIRECTED_SOURCE_TO_TARGET, PathFilter.All.getInstance())
    val found = service.findNodesWhichBelongToAnyPathBetweenTwoNodesAsync(diagram.builder, params).get(10, TimeUnit.SECONDS)
    assertEquals(setOf("a", "b", "c", "d"), names(found))
  }

  @Test
  fun `simple cycles are found once each`() {
    // Exactly one cycle, a→b→c→a. The edge c→d leads out of it and adds none.
    val diagram = diagram("a" to "b", "b" to "c", "c" to "a", "c" to "d")
    val params = PathFindingParams(diagram.node("a"), diagram.node("a"), PathDirection.DIRECTED_SOURCE_TO_TARGET, PathFilter.All.getInstance())
    val cycles = service.findAllSimpleCyclesAsync(diagram.builder, params).get(10, TimeUnit.SECONDS)
    assertEquals(1, cycles.size)
    assertEquals(setOf("a", "b", "c"), names(cycles.single()))
  }

  @Test
  fun `cycles through a control point must contain every control point`() {
    // This graph has two cycles, a–b and a–c, and only a–c contains both control points.
    val diagram = diagram("a" to "b", "b" to "a", "a" to "c", "c" to "a")
    val params = PathFindingParams(diagram.node("a"), diagram.node("a"), PathDirection.DIRECTED_SOURCE_TO_TARGET,
                                   PathFilter.ContainingAllControlPoints(listOf(diagram.node("a"), diagram.node("c"))))
    val cycles = service.findAllSimpleCyclesAsync(diagram.builder, params).get(10, TimeUnit.SECONDS)
    assertEquals(listOf(setOf("a", "c")), cycles.map { names(it) })
  }

  @Test
  fun `cycles through any control point include those through a later point`() {
    // This graph has three cycles, a–b, c–d and d–e. a–b holds a and c–d holds c, but d–e holds
    // neither, so it is left out.
    val diagram = diagram("a" to "b", "b" to "a", "c" to "d", "d" to "c", "d" to "e", "e" to "d")
    val params = PathFindingParams(diagram.node("a"), diagram.node("a"), PathDirection.DIRECTED_SOURCE_TO_TARGET,
                                   PathFilter.ContainingAnyControlPoints(listOf(diagram.node("a"), diagram.node("c"))))
    val cycles = service.findAllSimpleCyclesAsync(diagram.builder, params).get(10, TimeUnit.SECONDS)
    assertEquals(setOf(setOf("a", "b"), setOf("c", "d")), cycles.map { names(it) }.toSet())
  }

  @Test
  fun `graph characteristics describe the diagram's graph`() {
    // Worked values: 3 edges over 3 nodes give an average of 1.0 edges per node. The density is 3
    // of the 3·2 = 6 possible directed edges, which is 0.5. There is no directed cycle, and a
    // cannot be reached back, so the graph is not strongly connected. Three edges on three nodes
    // make it not a tree, and the triangle is an odd cycle, so it is not bipartite; the triangle
    // is biconnected.
    val diagram = diagram("a" to "b", "b" to "c", "a" to "c")
    val characteristics = service.computeCommonGraphCharacteristicsAsync(diagram.builder).get(10, TimeUnit.SECONDS)
    assertEquals(3, characteristics.nodeCount)
    assertEquals(3, characteristics.edgeCount)
    assertEquals(1.0, characteristics.averageDegree)
    assertEquals(0.5, characteristics.density)
    assertTrue(characteristics.isConnected)
    assertTrue(characteristics.isAcyclic)
    assertTrue(characteristics.isSimple)
    assertTrue(characteristics.isBiconnected)
    assertTrue(!characteristics.isStronglyConnected && !characteristics.isTree && !characteristics.isBipartite)
    assertTrue(characteristics.isPlanar)
  }

  @Test
  fun `the complete graph on five nodes is not planar`() {
    val names = listOf("a", "b", "c", "d", "e")
    // Each pair x<y is taken once, which gives the 10 edges of K5, the complete graph on five
    // nodes and a standard non-planar graph.
    val diagram = diagram(*names.flatMap { x -> names.filter { it > x }.map { x to it } }.toTypedArray())
    assertTrue(!service.computeCommonGraphCharacteristicsAsync(diagram.builder).get(10, TimeUnit.SECONDS).isPlanar)
  }

  @Test
  fun `degree centrality counts the chosen edge directions`() {
    // b has incoming edges from a and c and an outgoing edge to d. Counting both directions gives
    // 3, counting incoming only gives 2, and a has no incoming edge, so it scores 0.
    val diagram = diagram("a" to "b", "c" to "b", "b" to "d")
    val both = service.measureCentralityAsync(diagram.builder, CentralityMeasureType.DegreeCentrality(true, true)).get(10, TimeUnit.SECONDS)
    assertEquals(3.0, both.getValue(diagram.node("b")))
    val incoming = service.measureCentralityAsync(diagram.builder, CentralityMeasureType.DegreeCentrality(true, false)).get(10, TimeUnit.SECONDS)
    assertEquals(2.0, incoming.getValue(diagram.node("b")))
    assertEquals(0.0, incoming.getValue(diagram.node("a")))
  }

  @Test
  fun `betweenness puts the node every path passes through first`() {
    val diagram = diagram("a" to "b", "c" to "b", "b" to "d", "b" to "e")
    // The directed pairs a→d, a→e, c→d and c→e each have their only path through b, which gives b
    // a score of 4.0.
    val scores = service.measureCentralityAsync(diagram.builder, CentralityMeasureType.NodeBetweenness(true)).get(10, TimeUnit.SECONDS)
    assertEquals("b", scores.maxByOrNull { it.value }!!.key.identifyingElement)
    assertEquals(4.0, scores.getValue(diagram.node("b")))
  }

  @Test
  fun `clustering by biconnected parts splits at the cut node`() {
    // Two triangles, a-b-c and d-e-f, are joined by c→d, so c and d are cut nodes between
    // biconnected parts.
    val diagram = diagram("a" to "b", "b" to "c", "c" to "a", "c" to "d", "d" to "e", "e" to "f", "f" to "d")
    val clusters = service.runAutoClusteringAsync(diagram.builder, ClusteringType.Biconnected()).get(10, TimeUnit.SECONDS)
    val byName = clusters.mapKeys { it.key.identifyingElement as String }
    assertEquals(byName["a"], byName["b"])
    assertEquals(byName["e"], byName["f"])
    assertTrue(byName["a"] != byName["e"])
  }

  @Test
  fun `clustering by edge betweenness cuts the bridge between two groups`() {
    val diagram = diagram("a" to "b", "b" to "c", "c" to "a", "c" to "d", "d" to "e", "e" to "f", "f" to "d")
    // c→d is the only link between the two triangles, so every shortest path across them uses it.
    // It has the highest edge betweenness and is cut, leaving the two triangles as clusters.
    val clusters = service.runAutoClusteringAsync(diagram.builder, ClusteringType.EdgeBetweenness(0.1)).get(10, TimeUnit.SECONDS)
    assertEquals(setOf(setOf("a", "b", "c"), setOf("d", "e", "f")),
                 clusters.entries.groupBy({ it.value }, { it.key.identifyingElement as String }).values.map { it.toSet() }.toSet())
  }

  @Test
  fun `k-means clusters nodes by their position`() {
    val diagram = diagram("a" to "b", "c" to "d")
    // Places each node on the x axis through nodeMap: a at 0 and b at 10 sit near each other, and
    // c at 500 and d at 510 sit far away. Two means therefore split the nodes {a, b} from {c, d}.
    listOf("a" to 0.0, "b" to 10.0, "c" to 500.0, "d" to 510.0).forEach { (name, x) ->
      diagram.graph.setLocation(diagram.nodeMap.getValue(diagram.node(name)), x, 0.0)
    }
    val clusters = service.runAutoClusteringAsync(diagram.builder, ClusteringType.KMeans(2)).get(10, TimeUnit.SECONDS)
      .mapKeys { it.key.identifyingElement as String }
    assertEquals(clusters["a"], clusters["b"])
    assertEquals(clusters["c"], clusters["d"])
    assertTrue(clusters["a"] != clusters["c"])
  }
}
