package com.intellij.uml.utils

import com.intellij.diagram.DiagramNode
import com.intellij.diagram.TestDiagram
import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.diagram.util.DiagramAlgorithmsService.PathDirection
import com.intellij.diagram.util.DiagramAlgorithmsService.PathFilter
import com.intellij.diagram.util.DiagramAlgorithmsService.PathFindingParams
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.TimeUnit

class DiagramAlgorithmsServiceTest {
  private val service = DiagramAlgorithmsService.getInstance()

  private fun names(nodes: Collection<DiagramNode<*>?>) = nodes.map { it!!.identifyingElement as String }.toSet()

  private fun diagram(vararg edges: Pair<String, String>) = TestDiagram().apply {
    nodes(*edges.flatMap { listOf(it.first, it.second) }.distinct().toTypedArray())
    edges.forEach { edge(it.first, it.second) }
  }

  @Test
  fun `the service registered for the host turns the model into a directed graph`() {
    val diagram = diagram("a" to "b", "b" to "c")
    val graph = service.toDirectedGraph(diagram.model)
    assertEquals(setOf("b"), names(graph.getOut(diagram.node("a")).asSequence().toList()))
    assertEquals(setOf("a"), names(graph.getIn(diagram.node("b")).asSequence().toList()))
    assertEquals(emptySet<String>(), names(graph.getOut(diagram.node("c")).asSequence().toList()))
  }

  @Test
  fun `the undirected graph links each edge both ways`() {
    val diagram = diagram("a" to "b", "b" to "c")
    val graph = service.toUndirectedGraph(diagram.model)
    assertEquals(setOf("a", "c"), names(graph.getOut(diagram.node("b")).asSequence().toList()))
  }

  @Test
  fun `removing non-selected dependencies keeps the selection and its neighbours`() {
    val diagram = diagram("a" to "b", "c" to "d", "b" to "e")
    service.removeNonSelectedDependencies(diagram.model, listOf(diagram.node("a")))
    assertEquals(setOf("a", "b"), names(diagram.model.nodes))
    assertEquals(listOf("a" to "b"), diagram.model.edges.map { it.source.identifyingElement to it.target.identifyingElement })
  }

  @Test
  fun `an empty selection removes nothing`() {
    val diagram = diagram("a" to "b", "c" to "d")
    service.removeNonSelectedDependencies(diagram.model, emptyList())
    assertEquals(4, diagram.model.nodes.size)
    assertEquals(2, diagram.model.edges.size)
  }

  @Test
  fun `paths from the root collect the edges of every path to the given nodes`() {
    val diagram = diagram("a" to "b", "b" to "c", "a" to "c", "c" to "x")
    val edges = service.getPathsFromRoot(diagram.node("a"), listOf(diagram.node("c")), diagram.model)
    assertEquals(setOf("a" to "b", "b" to "c", "a" to "c"), edges.map { it.source.identifyingElement to it.target.identifyingElement }.toSet())
    assertEquals(setOf("a", "b", "c"), names(service.collectNodes(edges)))
  }

  @Test
  fun `paths against the edge direction are found only when asked for`() {
    val diagram = diagram("b" to "a")
    assertTrue(service.getPathsFromRoot(diagram.node("a"), listOf(diagram.node("b")), diagram.model).isEmpty())
    val reverse = service.getPathsFromRoot(diagram.node("a"), listOf(diagram.node("b")), diagram.model, PathDirection.DIRECTED_TARGET_TO_SOURCE)
    assertEquals(1, reverse.size)
  }

  @Test
  fun `the neighbourhood of a node is bounded by the k-shortest bound`() {
    val diagram = diagram("a" to "b", "b" to "c", "c" to "d")
    val params = PathFindingParams(diagram.node("a"), diagram.node("a"), PathDirection.DIRECTED_SOURCE_TO_TARGET, PathFilter.KShortest(2))
    val found = service.findNodeNeighbourhoodAsync(diagram.builder, params).get(10, TimeUnit.SECONDS)
    assertEquals(setOf("a", "b", "c"), names(found))
  }

  @Test
  fun `nodes on any path between two nodes leave out dead ends`() {
    val diagram = diagram("a" to "b", "b" to "d", "a" to "c", "c" to "d", "b" to "x")
    val params = PathFindingParams(diagram.node("a"), diagram.node("d"), PathDirection.DIRECTED_SOURCE_TO_TARGET, PathFilter.All.getInstance())
    val found = service.findNodesWhichBelongToAnyPathBetweenTwoNodesAsync(diagram.builder, params).get(10, TimeUnit.SECONDS)
    assertEquals(setOf("a", "b", "c", "d"), names(found))
  }

  @Test
  fun `simple cycles are found once each`() {
    val diagram = diagram("a" to "b", "b" to "c", "c" to "a", "c" to "d")
    val params = PathFindingParams(diagram.node("a"), diagram.node("a"), PathDirection.DIRECTED_SOURCE_TO_TARGET, PathFilter.All.getInstance())
    val cycles = service.findAllSimpleCyclesAsync(diagram.builder, params).get(10, TimeUnit.SECONDS)
    assertEquals(1, cycles.size)
    assertEquals(setOf("a", "b", "c"), names(cycles.single()))
  }

  @Test
  fun `cycles through a control point must contain every control point`() {
    val diagram = diagram("a" to "b", "b" to "a", "a" to "c", "c" to "a")
    val params = PathFindingParams(diagram.node("a"), diagram.node("a"), PathDirection.DIRECTED_SOURCE_TO_TARGET,
                                   PathFilter.ContainingAllControlPoints(listOf(diagram.node("a"), diagram.node("c"))))
    val cycles = service.findAllSimpleCyclesAsync(diagram.builder, params).get(10, TimeUnit.SECONDS)
    assertEquals(listOf(setOf("a", "c")), cycles.map { names(it) })
  }
}
