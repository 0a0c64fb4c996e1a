/*
 * Checks the default UML renderer and what is built on it. The test diagram has Order, with items
 * id and total, linked to Customer, with item name. It gets a real presentation model and a fake
 * view that errors on any call. The tests render nodes on the event thread and inspect the Swing
 * tree, and paint a node border into an image. They also export to PlantUML and mxGraph, and build
 * the simple label node from common diagram extras under selection and border settings.
 */
package com.intellij.uml.core.renderers

import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramPresentationModel
import com.intellij.diagram.TestDiagram
import com.intellij.diagram.TestProvider
import com.intellij.diagram.components.DiagramNodeContainer
import com.intellij.diagram.fake
import com.intellij.diagram.util.DiagramExportService
import com.intellij.openapi.graph.GraphLayoutOrientation
import com.intellij.openapi.graph.layout.hierarchic.IncrementalHierarchicLayouter
import com.intellij.openapi.graph.services.GraphEdgeRealizerService
import com.intellij.openapi.graph.settings.GraphSettings
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.graph.view.NodeCellRenderer
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.util.ui.UIUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import javax.swing.JList
import javax.swing.SwingUtilities

class DefaultUmlRendererTest {
  /**
   * order names the first node, its items and the diagram's original element. This lets a test
   * pass a title that needs escaping, while Customer stays fixed.
   */
  private fun umlDiagram(order: String = "Order"): TestDiagram {
    val provider = TestProvider()
    provider.elementManager.items = mapOf(order to listOf("id", "total"), "Customer" to listOf("name"))
    val diagram = TestDiagram(provider)
    diagram.nodes(order, "Customer")
    diagram.edge(order, "Customer")
    diagram.model.originalElement = order
    // Any call into this view raises an error naming the method, so rendering or exporting that
    // touches the view fails the test.
    diagram.view = fake<Graph2DView> { name, _ -> error("Graph2DView.$name") }
    diagram.presentationModel = com.intellij.uml.presentation.DiagramPresentationModelImpl(diagram.graph, diagram.builder.project, provider)
      .also { it.setBuilder(diagram.builder) }
    return diagram
  }

  @Test
  fun `the usual presentation draws nodes with the UML renderer and follows the layout setting`() {
    val diagram = umlDiagram()
    val presentation = diagram.presentationModel as com.intellij.uml.presentation.DiagramPresentationModelImpl
    assertTrue(presentation.renderer is DefaultUmlRenderer)
    // Two reads of renderer return the same object, so the renderer is created once and kept.
    assertTrue(presentation.renderer === presentation.renderer)
    assertEquals(com.intellij.diagram.settings.DiagramLayout.getDefault(),
                 com.intellij.diagram.settings.DiagramLayout.from(presentation.settings.currentLayouter))
    // The view-update count is read first, so the check holds whatever the starting value is.
    val before = presentation.modificationTrackerOfViewUpdates.modificationCount
    presentation.update()
    assertTrue(presentation.modificationTrackerOfViewUpdates.modificationCount > before)
    // A node's tooltip is its name.
    assertEquals("Order", presentation.getNodeTooltip(diagram.node("Order")))
  }

  @Test
  fun `a node is drawn as a box with its title and items`() {
    val diagram = umlDiagram()
    var container: DiagramNodeContainer? = null
    SwingUtilities.invokeAndWait {
      // The renderer needs the graph node's realizer, reached through the map from diagram node to
      // graph node.
      val graphNode = diagram.nodeMap.getValue(diagram.node("Order"))
      val component = DefaultUmlRenderer(diagram.builder, null)
        .getNodeCellRendererComponent(diagram.view!!, diagram.graph.getRealizer(graphNode), null, false)
      container = UIUtil.findComponentOfType(component, DiagramNodeContainer::class.java)
    }
    assertNotNull(container)
    val items = UIUtil.findComponentOfType(container, JList::class.java)!!
    // The items list shows Order's items in the order they were given.
    assertEquals(listOf("id", "total"), (0 until items.model.size).map { items.model.getElementAt(it) })
    assertTrue(UIUtil.uiTraverser(container).filter(com.intellij.ui.SimpleColoredComponent::class.java).any { it.toString() == "Order" })

    // the box's right and bottom lines lie inside it, like its left and top ones
    val image = BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB)
    val graphics = image.createGraphics()
    // Only the border is painted, into a transparent 40 by 30 image. The left pixel at (0,15) must
    // be painted and equal the right one at (39,15), and the top at (20,0) must equal the bottom
    // at (20,29).
    container!!.border.paintBorder(container, graphics, 0, 0, 40, 30)
    graphics.dispose()
    assertNotEquals(0, image.getRGB(0, 15))
    assertEquals(image.getRGB(0, 15), image.getRGB(39, 15))
    assertEquals(image.getRGB(20, 0), image.getRGB(20, 29))
  }

  @Test
  fun `a note node is drawn as a note`() {
    val diagram = umlDiagram()
    val note = diagram.model.addNote(diagram.node("Order"), "check totals")!!
    // addNote adds only the model node, so a graph node is created by hand to give the renderer a
    // realizer to draw.
    diagram.nodeMap[note] = diagram.graph.createNode()
    var noteContainer: UmlNoteContainer? = null
    SwingUtilities.invokeAndWait {
      val component = DefaultUmlRenderer(diagram.builder, null)
        .getNodeCellRendererComponent(diagram.view!!, diagram.graph.getRealizer(diagram.nodeMap.getValue(note)), null, false)
      noteContainer = UIUtil.findComponentOfType(component, UmlNoteContainer::class.java)
    }
    // The note container keeps its note node, whose text is the one passed to addNote.
    assertEquals("check totals", noteContainer!!.noteNode.noteText)
  }

  @Test
  fun `UML-like nodes are exported with their items`() {
    val out = ByteArrayOutputStream()
    // The export writes to the stream the lambda supplies. The 20-second wait keeps a stuck export
    // from hanging the test.
    DiagramExportService.getInstance().runExportAsync(umlDiagram().builder, DiagramExportService.OutputFormat.PLANTUML) { out }
      .get(20, TimeUnit.SECONDS)
    val text = out.toString(StandardCharsets.UTF_8)
    assertTrue(text.contains("Order") && text.contains("total") && text.contains("name"), text)
  }

  @Test
  fun `UML-like nodes are exported to mxGraph with the title escaped and each item once`() {
    val out = ByteArrayOutputStream()
    // The title "List<Order>" contains angle brackets, which must be escaped inside the cell
    // value's HTML.
    DiagramExportService.getInstance().runExportAsync(umlDiagram("List<Order>").builder, DiagramExportService.OutputFormat.MX_GRAPH) { out }
      .get(20, TimeUnit.SECONDS)
    val cells = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out.toByteArray().inputStream())
      .getElementsByTagName("mxCell")
    // Cell values are HTML strings, and the first one that mentions List belongs to the Order
    // node.
    val html = (0 until cells.length).map { (cells.item(it) as org.w3c.dom.Element).getAttribute("value") }.first { "List" in it }
    assertTrue(html.contains("<b>List&lt;Order&gt;</b>"), html)
    // "total" appears exactly once, so the node's items are not written twice into its cell.
    assertEquals(1, Regex("total").findAll(html).count(), html)
  }

  @Test
  fun `a simple node is a label with its title, bordered only when selected or when borders are switched on`() {
    val diagram = umlDiagram()
    val extras = com.intellij.diagram.extras.custom.CommonDiagramExtras<String>()
    val node = diagram.node("Order")
    val wrapper = javax.swing.JPanel()
    // createLabelNode returns the label and sets the border on the wrapper passed in. The same
    // wrapper is reused, so each call's effect on its border can be seen.
    val label = extras.createLabelNode(node, diagram.builder, wrapper) as com.intellij.ui.SimpleColoredComponent
    assertEquals("Order", label.toString())
    assertTrue(wrapper.border !is javax.swing.border.LineBorder)

    // Selecting the node's graph node makes the next call give the wrapper a line border.
    diagram.graph.setSelected(diagram.nodeMap.getValue(node), true)
    extras.createLabelNode(node, diagram.builder, wrapper)
    assertTrue(wrapper.border is javax.swing.border.LineBorder)

    diagram.graph.unselectAll()
    // With the selection cleared, switching on the borders category still gives a line border.
    diagram.model.nodeContentManager.setCategoryEnabled(com.intellij.diagram.extras.custom.CommonDiagramExtras.BORDERS, true)
    extras.createLabelNode(node, diagram.builder, wrapper)
    assertTrue(wrapper.border is javax.swing.border.LineBorder)
    // Selection mode is checked after unselectAll, so it must read false.
    assertTrue(com.intellij.diagram.extras.custom.CommonDiagramExtras.isSelectionMode(diagram.builder).not())
  }
}
