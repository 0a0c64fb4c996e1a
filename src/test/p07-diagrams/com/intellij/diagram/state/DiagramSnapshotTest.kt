/*
 * Tests three snapshot kinds taken from a TestDiagram's builder: layout (node positions and edge
 * bends), selection, and view point (zoom and centre). Each test records state with
 * Factory.getInstance().makeSnapshot(builder), changes the graph or the builder's state, then
 * restores the snapshot and compares. Layout restore returns only after it has run, while
 * selection and view point restore return a future that the tests wait on for up to 10 seconds.
 */
package com.intellij.diagram.state

import com.intellij.diagram.TestDiagram
import com.intellij.openapi.graph.view.Graph2D
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.geom.Point2D
import java.util.concurrent.TimeUnit

class DiagramSnapshotTest {
  /**
   * The top-left corner (x, y) of the named node's box, found through nodeMap.
   */
  private fun Graph2D.position(diagram: TestDiagram, name: String) =
    getRealizer(diagram.nodeMap.getValue(diagram.node(name))).let { it.x to it.y }

  @Test
  fun `a layout snapshot puts nodes and edge bends back where they were`() {
    val diagram = TestDiagram()
    diagram.nodes("a", "b")
    diagram.edge("a", "b")
    val graph = diagram.graph
    graph.setLocation(diagram.nodeMap.getValue(diagram.node("a")), 10.0, 20.0)
    // One bend at (5, 6) exists when the snapshot is taken.
    graph.getEdgeLayout(diagram.edgeMap.values.single()).addPoint(5.0, 6.0)
    val snapshot = DiagramLayoutSnapshot.Factory.getInstance().makeSnapshot(diagram.builder)

    graph.setLocation(diagram.nodeMap.getValue(diagram.node("a")), 300.0, 400.0)
    // A second bend makes two before restore, and restore is expected to bring the count back to
    // one.
    graph.getEdgeLayout(diagram.edgeMap.values.single()).addPoint(7.0, 8.0)
    snapshot.restore(diagram.builder)

    // The top-left corner is back at (10, 20) instead of (300, 400).
    assertEquals(10.0 to 20.0, graph.position(diagram, "a"))
    assertEquals(1, graph.getEdgeLayout(diagram.edgeMap.values.single()).pointCount())
    assertTrue(snapshot.containsRecordFor(diagram.node("a")))
  }

  @Test
  fun `nodes added after the snapshot have no record`() {
    val diagram = TestDiagram()
    diagram.nodes("a")
    val snapshot = DiagramLayoutSnapshot.Factory.getInstance().makeSnapshot(diagram.builder)
    diagram.nodes("b")
    // Node "b" was created after the snapshot, so it has no record.
    assertFalse(snapshot.containsRecordFor(diagram.node("b")))
    assertEquals(snapshot, snapshot)
  }

  @Test
  fun `a selection snapshot reselects what was selected`() {
    val diagram = TestDiagram()
    diagram.nodes("a", "b")
    diagram.edge("a", "b")
    diagram.graph.setSelected(diagram.nodeMap.getValue(diagram.node("b")), true)
    // Node "b" and the edge are selected. After the selection is cleared and "a" selected, restore
    // is expected to leave exactly "b" and the edge, with "a" no longer selected.
    diagram.graph.setSelected(diagram.edgeMap.values.single(), true)
    val snapshot = DiagramSelectionSnapshot.Factory.getInstance().makeSnapshot(diagram.builder)

    diagram.graph.unselectAll()
    diagram.graph.setSelected(diagram.nodeMap.getValue(diagram.node("a")), true)
    snapshot.restoreAsync(diagram.builder).get(10, TimeUnit.SECONDS)

    assertEquals(setOf<Any>(diagram.nodeMap.getValue(diagram.node("b")), diagram.edgeMap.values.single()), diagram.graph.selected)
  }

  @Test
  fun `a view point snapshot restores zoom and centre`() {
    val diagram = TestDiagram()
    var center: Point2D = Point2D.Double(1.0, 2.0)
    // Answers only getCenter and setCenter; setCenter stores its two Double arguments as the new
    // centre.
    val view = com.intellij.diagram.fake<com.intellij.openapi.graph.view.Graph2DView> { name, args ->
      when (name) {
        "getCenter" -> center
        "setCenter" -> { center = Point2D.Double(args[0] as Double, args[1] as Double); null }
        else -> error(name)
      }
    }
    diagram.view = view
    val builder = diagram.builder
    // Zoom 2 and centre (1, 2) are recorded; both change before restore.
    diagram.zoom = 2.0
    val snapshot = DiagramViewPointSnapshot.Factory.getInstance().makeSnapshot(builder)
    diagram.zoom = 1.0
    center = Point2D.Double(0.0, 0.0)
    snapshot.restoreAsync(builder).get(10, TimeUnit.SECONDS)
    assertEquals(2.0, diagram.zoom)
    assertEquals(Point2D.Double(1.0, 2.0), center)
  }
}
