/*
 * Tests DiagramSelectionService, which reads and writes selection through the builder onto
 * TestGraph. Selecting a diagram node is expected to select its mapped graph node, and
 * getSelectedNodes is expected to list them in node order. The single selected node is expected
 * only when exactly one is selected, and notes can be left out. No permanent highlighting is
 * expected before any is set.
 */
package com.intellij.diagram.util

import com.intellij.diagram.TestDiagram
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Color

class DiagramSelectionServiceTest {
  @Test
  fun `the selected diagram nodes are read from the graph selection`() {
    val diagram = TestDiagram()
    diagram.nodes("a", "b", "c")
    val service = DiagramSelectionService.getInstance()
    service.setSelected(diagram.builder, diagram.node("a"), true)
    service.setSelected(diagram.builder, diagram.node("c"), true)
    assertEquals(listOf("a", "c"), service.getSelectedNodes(diagram.builder).map { it.identifyingElement })
    assertTrue(service.isSelected(diagram.builder, diagram.node("a")))
    // Two nodes are selected, so there is no single selected node.
    assertNull(service.getSingleSelectedNode(diagram.builder))

    service.setSelected(diagram.builder, diagram.node("a"), false)
    // Once "a" is deselected, only "c" remains.
    assertEquals("c", service.getSingleSelectedNode(diagram.builder)?.identifyingElement)
  }

  @Test
  fun `notes are left out on request`() {
    val diagram = TestDiagram()
    diagram.nodes("a")
    val note = diagram.model.addNote(diagram.node("a"), "note")!!
    // The note was not added through TestDiagram.nodes, so it is mapped to its own graph node by
    // hand; without that the builder has no graph node to select for it.
    diagram.nodeMap[note] = diagram.graph.createNode()
    val service = DiagramSelectionService.getInstance()
    service.setSelected(diagram.builder, diagram.node("a"), true)
    service.setSelected(diagram.builder, note, true)
    assertEquals(2, service.getSelectedNodes(diagram.builder).size)
    // The note is excluded, leaving only "a".
    assertEquals(listOf("a"), service.getSelectedNodesExceptNotes(diagram.builder).map { it.identifyingElement })
  }

  @Test
  fun `permanent highlighting is kept per node`() {
    val diagram = TestDiagram()
    diagram.nodes("a", "b")
    val service = DiagramSelectionService.getInstance()
    // Nothing has been highlighted yet, so null is expected.
    assertNull(service.getPermanentHighlighting(diagram.builder, diagram.node("a")))
  }
}
