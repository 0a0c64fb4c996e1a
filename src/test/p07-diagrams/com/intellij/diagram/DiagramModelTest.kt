/*
 * Tests the diagram data model that TestDiagram builds: notes attached to nodes, clearing the
 * model, node equality, category equality and order, and how a node's items are filtered and
 * grouped by the enabled content categories. Each test builds its own TestDiagram or TestProvider,
 * so tests share no state. The grouping tests give the provider a node content manager that
 * assigns an item to a category when the item starts with the category name's first letter.
 */
package com.intellij.diagram

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DiagramModelTest {
  @Test
  fun `a provider's data model holds nodes, edges and notes`() {
    val diagram = TestDiagram()
    diagram.nodes("a", "b")
    diagram.edge("a", "b")
    // For a node that has no note yet, addNote is expected to return the new note; the !! fails
    // the test at once if it returns null.
    val note = diagram.model.addNote(diagram.node("a"), "remember")!!
    assertEquals(diagram.node("a"), note.identifyingElement)
    // One note on node "a" is expected to produce exactly one note edge.
    assertEquals(1, diagram.model.noteEdges.size)
    assertEquals(diagram.builder, diagram.model.builder)

    // A second addNote on the same node is expected to return null and to change the existing
    // note's text in place, which the next assertion reads back.
    assertNull(diagram.model.addNote(diagram.node("a"), "changed"))
    assertEquals("changed", diagram.model.notes.getValue(diagram.node("a")).noteText)

    // removeAll is expected to empty TestDataModel's node list as well as the notes and note
    // edges.
    diagram.model.removeAll()
    assertTrue(diagram.model.nodes.isEmpty())
    assertTrue(diagram.model.notes.isEmpty())
    assertTrue(diagram.model.noteEdges.isEmpty())
  }

  @Test
  fun `an empty note is not added`() {
    val diagram = TestDiagram()
    diagram.nodes("a")
    // Empty text is expected to yield no note and to leave the notes map untouched.
    assertNull(diagram.model.addNote(diagram.node("a"), ""))
    assertTrue(diagram.model.notes.isEmpty())
  }

  @Test
  fun `nodes are equal by provider and element`() {
    val provider = TestProvider()
    assertEquals(TestNode(provider, "a"), TestNode(provider, "a"))
    assertEquals(TestNode(provider, "a").hashCode(), TestNode(provider, "a").hashCode())
    assertNotEquals(TestNode(provider, "a"), TestNode(provider, "b"))
    // These two nodes differ only in provider id, "Other" against the default "Test", so equality
    // must take the provider into account.
    assertNotEquals(TestNode(provider, "a"), TestNode(TestProvider("Other"), "a"))
  }

  @Test
  fun `categories are equal and ordered by name`() {
    val fields = DiagramCategory({ "Fields" }, null)
    // The test expects equality by name alone, and isRefreshLayout to be true when the third
    // argument is left out.
    assertEquals(fields, DiagramCategory({ "Fields" }, null, true))
    // Order follows the names, so "Fields" sorts before "Methods".
    assertTrue(fields < DiagramCategory({ "Methods" }, null))
    assertTrue(fields.isRefreshLayout)
  }

  @Test
  fun `node items are grouped by enabled category with a separator between groups`() {
    val fields = DiagramCategory({ "Fields" }, null)
    val methods = DiagramCategory({ "Methods" }, null)
    val hidden = DiagramCategory({ "Hidden" }, null)
    val provider = object : TestProvider() {
      override fun createNodeContentManager(): DiagramNodeContentManager = object : AbstractDiagramNodeContentManager() {
        override fun getContentCategories() = arrayOf(fields, hidden, methods)
        // "f1" and "f2" fall in Fields, "m1" in Methods and "h1" in Hidden, because each name's
        // first letter is compared in lower case.
        override fun isInCategory(nodeElement: Any?, item: Any?, category: DiagramCategory, builder: DiagramBuilder?): Boolean =
          (item as String).startsWith(category.name.first().lowercase())
      }
    }
    // The items are mixed on purpose, so the result shows grouping and not the provider's order.
    provider.elementManager.items = mapOf("A" to listOf("m1", "f1", "h1", "f2"))
    val diagram = TestDiagram(provider)
    diagram.nodes("A")
    val manager = diagram.model.nodeContentManager
    // Hidden is never enabled here, and the test expects its item "h1" to be left out.
    manager.setCategoryEnabled(fields, true)
    manager.setCategoryEnabled(methods, true)

    val items = DiagramElementManager.getNodeItemsAccordingToCurrentContentSettings("A", diagram.builder)
    // Categories are scanned in the order Fields, Hidden, Methods. Fields gives f1 and f2 in
    // provider order, Hidden gives nothing, and Methods gives m1. The null is the separator
    // between the two non-empty groups.
    assertEquals(listOf("f1", "f2", null, "m1"), items.toList())

    // With Methods off only one group is left, so no separator appears.
    manager.setCategoryEnabled(methods, false)
    assertEquals(listOf("f1", "f2"), DiagramElementManager.getNodeItemsAccordingToCurrentContentSettings("A", diagram.builder).toList())
  }

  @Test
  fun `without categories every item is shown in provider order`() {
    // The plain TestProvider does not override createNodeContentManager, so no categories apply
    // and items come back in provider order with no separators.
    val provider = TestProvider()
    provider.elementManager.items = mapOf("A" to listOf("x", "y"))
    val diagram = TestDiagram(provider)
    diagram.nodes("A")
    assertEquals(listOf("x", "y"), DiagramElementManager.getNodeItemsAccordingToCurrentContentSettings("A", diagram.builder).toList())
  }
}
