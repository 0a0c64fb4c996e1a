/*
 * Exercises diagram actions through the action manager and through direct calls. The covered cases
 * are opening a diagram editor from a registered provider, the popup's hint when nothing matches,
 * deleting the selection from a builder, and moving the selection with arrow keys. Actions get
 * their context from a hand-built data context made by event. Tests that register an extension
 * remove it in a finally block, so later tests see the registry as it was.
 */
package com.intellij.uml.core.actions

import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.diagram.DiagramBuilderFactory
import com.intellij.diagram.DiagramDataKeys
import com.intellij.diagram.DiagramNodeEditingManager
import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.TestDataModel
import com.intellij.diagram.TestDiagram
import com.intellij.diagram.TestProvider
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.graph.base.Node
import com.intellij.uml.UmlFileEditorImpl
import com.intellij.uml.UmlGraphBuilder
import com.intellij.uml.UmlVirtualFileSystem
import host.HostProject
import host.PlainDocument
import host.PlainEditor
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.SwingUtilities

class ShowDiagramActionsTest {
  /**
   * JUnit gives each test a fresh temporary directory, and every HostProject here is rooted in it.
   */
  @TempDir
  lateinit var dir: Path

  /**
   * The data context answers the project key with project every time. Any other key gets the value
   * of the first pair with that name, or null when none matches, so a repeated key resolves to the
   * earlier pair.
   */
  private fun event(project: HostProject, vararg data: Pair<String, Any>): AnActionEvent =
    AnActionEvent.createFromDataContext("test", null, DataContext { id ->
      if (id == CommonDataKeys.PROJECT.name) project else data.firstOrNull { it.first == id }?.second
    })

  @Test
  fun `show diagram opens a diagram editor for the element the registered provider finds`() {
    val project = HostProject(dir)
    // The element manager is told that "Order" is the element in context. That is the element the
    // action should find and turn into the file URL and name checked below.
    val provider = TestProvider("ShowTest").also { it.elementManager.inContext = "Order" }
    // Registration under the provider extension point is undone in the finally block, so a failing
    // assertion does not leave the provider behind for other tests.
    Registry.registerExtension(DiagramProvider.DIAGRAM_PROVIDER.name, provider)
    try {
      val action = ActionManager.getInstance().getAction("ShowUmlDiagram") as ShowDiagram
      val e = event(project)
      action.update(e)
      assertTrue(e.presentation.isEnabledAndVisible)

      action.actionPerformed(e)
      val manager = FileEditorManagerEx.getInstanceEx(project)
      // The editor opens asynchronously, so the test polls the open files every 20 ms for up to 10
      // seconds. If nothing opens, single() below fails instead of the loop waiting forever.
      val deadline = System.currentTimeMillis() + 10_000
      while (manager.openFiles.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
      val file = manager.openFiles.single() as UmlVirtualFileSystem.UmlVirtualFile
      assertEquals("uml://ShowTest/Order", file.url)
      assertEquals("Order", file.presentableName)
      val editor = manager.getEditorList(file).single() as UmlFileEditorImpl
      val builder = editor.modelBuilder as UmlGraphBuilder
      assertEquals(provider, builder.provider)
      assertEquals(editor, builder.editor)
      assertFalse(builder.isPopupMode)
      // A data lookup for the builder key must answer with the builder itself.
      assertEquals(builder, UmlFileEditorImpl.getData(DiagramDataKeys.BUILDER.name, builder))
    }
    finally {
      Registry.unregisterExtension(DiagramProvider.DIAGRAM_PROVIDER.name, provider)
    }
  }

  @Test
  fun `with no provider for the selection a 'no diagrams found' hint is shown`() {
    val project = HostProject(dir)
    // No provider is registered in this test, so the popup action finds no diagram for the plain
    // editor's text and must fall back to an editor hint.
    val action = ActionManager.getInstance().getAction("ShowUmlDiagramPopup") as ShowDiagramPopup
    val editor = PlainEditor(PlainDocument("text"), project, null, false)
    action.actionPerformed(event(project, CommonDataKeys.EDITOR.name to editor))
    val hint = HintManagerImpl.getInstanceImpl().lastEditorHint
    assertNotNull(hint)
    // The hint's component is expected to be a plain JLabel that carries the message text.
    assertEquals("Unable to find diagrams for the selection", (hint!!.component as javax.swing.JLabel).text)
  }

  @Test
  fun `delete selection removes the selected nodes and edges from the model and is offered only with a selection`() {
    val builder = DiagramBuilderFactory.getInstance().create(HostProject(dir), TestProvider(), null, null) as UmlGraphBuilder
    val model = builder.dataModel as TestDataModel
    // Builds the chain A→B→C, then selects node C and the last added edge, B→C.
    listOf("A", "B", "C").forEach { model.addElement(it) }
    model.addEdge("A", "B")
    model.addEdge("B", "C")
    // updateGraph creates the graph nodes and edges that the getNode and getEdge lookups below
    // depend on.
    builder.updateGraph()
    builder.graph.setSelected(builder.getNode(model.node("C"))!!, true)
    builder.graph.setSelected(builder.getEdge(model.edges.last())!!, true)
    // On the EDT, as the program runs actions: the refresh the removal queues there cannot rebuild the graph meanwhile.
    SwingUtilities.invokeAndWait {
      DiagramDeleteSelectionAction.removeSelection(builder)
      // Removing C and the edge B→C leaves nodes A and B in insertion order and only the edge A→B.
      assertEquals(listOf("A", "B"), model.nodes.map { it.identifyingElement })
      assertEquals(listOf("A" to "B"), model.edges.map { it.source.identifyingElement to it.target.identifyingElement })

      val action = ActionManager.getInstance().getAction("Diagram.DeleteSelection") as DiagramDeleteSelectionAction
      builder.graph.setSelected(builder.getNode(model.node("A"))!!, true)
      val e = AnActionEvent.createFromDataContext("test", null, DataContext { id ->
        if (id == DiagramDataKeys.BUILDER.name) builder else null
      })
      // No node editor is open, so the action's enabled state here depends only on the selection.
      assertFalse(DiagramNodeEditingManager.getInstance().isEditing)
      action.update(e)
      assertTrue(e.presentation.isEnabledAndVisible)
      // With nothing selected, the same event must leave the action disabled and hidden.
      builder.graph.unselectAll()
      action.update(e)
      assertFalse(e.presentation.isEnabledAndVisible)
    }
  }

  @Test
  fun `arrow keys move the selection to the nearest node in that direction`() {
    val diagram = TestDiagram()
    diagram.nodes("A", "B", "C")
    val graph = diagram.graph
    // B is placed 200 to the right of A and C 200 below A. From A, moving right must pick B, not
    // the node straight below.
    val (a, b, c) = graph.nodeList
    graph.setLocation(a, 0.0, 0.0)
    graph.setLocation(b, 200.0, 0.0)
    graph.setLocation(c, 0.0, 200.0)
    graph.setSelected(a, true)
    MoveSelectionWrapper(MoveSelectionWrapper.Keys.RIGHT, graph).actionPerformed(null)
    // Only B remains selected, so the move replaces the selection rather than adding to it.
    assertEquals(listOf<Node>(b), graph.nodeList.filter { graph.isSelected(it) })
  }
}
