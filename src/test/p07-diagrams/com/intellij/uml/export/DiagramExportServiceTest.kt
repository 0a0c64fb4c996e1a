/*
 * Exports a small flowchart-like diagram to each output format and checks the text produced, plus
 * the links for opening Mermaid and Graphviz in a web editor. flowchart wires a test diagram to a
 * fake view and fake settings that error on any call the export should not make. Its presentation
 * model draws each node as a label of its tooltip. export runs the asynchronous export into an
 * in-memory stream, waits up to 20 seconds and decodes the bytes as UTF-8.
 */
package com.intellij.uml.export

import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramPresentationModel
import com.intellij.diagram.TestDiagram
import com.intellij.diagram.fake
import com.intellij.diagram.util.DiagramExportService
import com.intellij.diagram.util.DiagramExportService.OutputFormat
import com.intellij.openapi.graph.GraphLayoutOrientation
import com.intellij.openapi.graph.layout.hierarchic.IncrementalHierarchicLayouter
import com.intellij.openapi.graph.services.GraphEdgeRealizerService
import com.intellij.openapi.graph.settings.GraphSettings
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.graph.view.NodeCellRenderer
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.ui.SimpleColoredComponent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

class DiagramExportServiceTest {
  /** A flowchart-like diagram: each node is drawn as a label with its name. */
  private fun flowchart(): TestDiagram {
    val diagram = TestDiagram()
    diagram.nodes("Start", "Finish")
    diagram.edge("Start", "Finish")
    diagram.model.originalElement = "Start"
    diagram.view = fake<Graph2DView> { name, _ -> error("Graph2DView.$name") }
    // Only the layouter, edge realizer provider and layout orientation are answered. Any other
    // settings call fails the test with the method's name.
    val settings = fake<GraphSettings> { name, _ ->
      when (name) {
        "getCurrentLayouter" -> IncrementalHierarchicLayouter()
        "getCurrentEdgeRealizerProvider" -> GraphEdgeRealizerService.getInstance().straightPolylineEdgeRealizerProvider
        "getCurrentLayoutOrientation" -> GraphLayoutOrientation.TOP_TO_BOTTOM
        else -> error("GraphSettings.$name")
      }
    }
    // The renderer maps the realizer's graph node back to its diagram node. A node with no mapping
    // or no tooltip makes it throw.
    val renderer = NodeCellRenderer { _, realizer, _, _ ->
      val node: DiagramNode<*> = diagram.builder.getNodeObject(realizer.node)!!
      SimpleColoredComponent().apply { append(node.tooltip!!) }
    }
    diagram.presentationModel = object : DiagramPresentationModel() {
      private val tracker = SimpleModificationTracker()
      override fun getSettings(): GraphSettings = settings
      override fun getRenderer(): NodeCellRenderer = renderer
      override fun update() {}
      override fun registerActions() {}
      override fun getModificationTrackerOfViewUpdates(): ModificationTracker = tracker
      override fun getModificationTrackerOfZoomChanged(): ModificationTracker = tracker
      override fun getNodeTooltip(node: DiagramNode<*>?): String? = node?.tooltip
    }
    return diagram
  }

  private fun export(format: OutputFormat, diagram: TestDiagram = flowchart()): String {
    val out = ByteArrayOutputStream()
    DiagramExportService.getInstance().runExportAsync(diagram.builder, format) { out }.get(20, TimeUnit.SECONDS)
    return out.toString(StandardCharsets.UTF_8)
  }

  @Test
  fun `a diagram is exported as Graphviz DOT`() {
    val dot = export(OutputFormat.GRAPHVIZ_DOT)
    // The graph is named after the model's original element, "Start".
    assertTrue(dot.startsWith("digraph \"Start\" {"), dot)
    assertTrue(dot.contains("Start") && dot.contains("Finish"), dot)
    assertTrue(Regex("Start\\s*->\\s*Finish \\[color = \"#6b6b6b\"").containsMatchIn(dot), dot)
    // The in-progress flag is clear once the awaited export has finished.
    assertFalse(DiagramExportService.getInstance().isExportInProgress)
  }

  @Test
  fun `a note on a quoted Graphviz node gets one quoted id, and a standard arrow a pointed head`() {
    val diagram = flowchart()
    diagram.nodes("Order Item")
    // The note gets a graph node by hand, since addNote adds it only to the model.
    diagram.nodeMap[diagram.model.addNote(diagram.node("Order Item"), "check")!!] = diagram.graph.createNode()
    val dot = export(OutputFormat.GRAPHVIZ_DOT, diagram)
    // "Order Item" contains a space, so its DOT id is quoted. The note's id built from it must be
    // one quoted string, not a quoted id inside another.
    assertTrue(dot.contains("\"Note for Order Item\" ["), dot)
    assertTrue(Regex("Start\\s*->.*arrowhead = normal ").containsMatchIn(dot), dot)
  }

  @Test
  fun `a diagram without nodes is exported as an empty PlantUML or DOT document`() {
    // Clearing both maps leaves nothing to export, yet each format must still write its opening or
    // closing frame.
    assertTrue(export(OutputFormat.PLANTUML, flowchart().apply { nodeMap.clear(); edgeMap.clear() }).contains("@enduml"))
    assertTrue(export(OutputFormat.GRAPHVIZ_DOT, flowchart().apply { nodeMap.clear(); edgeMap.clear() }).startsWith("digraph"))
  }

  @Test
  fun `a diagram is exported as Mermaid`() {
    val mermaid = export(OutputFormat.MERMAID)
    assertTrue(mermaid.contains("TB"), mermaid)
    assertTrue(mermaid.contains("Start") && mermaid.contains("Finish"), mermaid)
  }

  @Test
  fun `a diagram is exported as PlantUML`() {
    val plantuml = export(OutputFormat.PLANTUML)
    assertTrue(plantuml.contains("@startuml"), plantuml)
    assertTrue(plantuml.contains("@enduml"), plantuml)
  }

  @Test
  fun `a diagram is exported as well-formed GraphML and mxGraph`() {
    for (format in listOf(OutputFormat.GRAPHML, OutputFormat.MX_GRAPH)) {
      val xml = export(format)
      // The JDK's XML parser throws on malformed output, which fails the test; the root tag name
      // only has to be non-empty.
      val document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.byteInputStream())
      assertTrue(xml.contains("Finish"), xml)
      assertTrue(document.documentElement.tagName.isNotEmpty())
    }
  }

  @Test
  fun `the Mermaid web editor link carries the deflated diagram`() {
    val url = DiagramExportService.getInstance().generateUrlToOpenInWebEditorAsync(flowchart().builder, OutputFormat.MERMAID)
      .get(20, TimeUnit.SECONDS)
    // The text after "#pako:" is URL-safe Base64 of zlib-deflated data, and the test undoes both
    // steps. InflaterInputStream expects the zlib header.
    assertTrue(url.contains("#pako:"), url)
    val encoded = url.substringAfter("#pako:")
    val inflated = java.util.zip.InflaterInputStream(java.util.Base64.getUrlDecoder().decode(encoded).inputStream()).readAllBytes()
      .toString(StandardCharsets.UTF_8)
    assertTrue(inflated.contains("Finish"), inflated)
  }

  @Test
  fun `the Mermaid web editor link keeps backslashes and tabs of the diagram text`() {
    // The added node name holds a backslash and a tab. After inflating, the JSON "code" field must
    // contain them unchanged inside round brackets.
    val diagram = flowchart().apply { nodes("C:\\temp\tdir") }
    val url = DiagramExportService.getInstance().generateUrlToOpenInWebEditorAsync(diagram.builder, OutputFormat.MERMAID)
      .get(20, TimeUnit.SECONDS)
    val json = java.util.zip.InflaterInputStream(java.util.Base64.getUrlDecoder().decode(url.substringAfter("#pako:")).inputStream())
      .readAllBytes().toString(StandardCharsets.UTF_8)
    assertTrue(com.google.gson.JsonParser.parseString(json).asJsonObject["code"].asString.contains("(C:\\temp\tdir)"), json)
  }

  @Test
  fun `the Graphviz web editor link carries the encoded DOT text`() {
    val url = DiagramExportService.getInstance().generateUrlToOpenInWebEditorAsync(flowchart().builder, OutputFormat.GRAPHVIZ_DOT)
      .get(20, TimeUnit.SECONDS)
    // rawFragment keeps the percent-encoding for URLDecoder to undo. If URI finds no fragment, the
    // text after the first '#' is used instead.
    val fragment = URI(url).rawFragment ?: url.substringAfter('#')
    assertTrue(URLDecoder.decode(fragment, StandardCharsets.UTF_8).contains("digraph"), url)
  }

  @Test
  fun `an exporter refuses formats it was not made for`() {
    val diagram = flowchart()
    // Asking the PlantUML exporter for a Mermaid link must throw. Comparing javaClass demands
    // exactly IllegalArgumentException, so a subclass fails.
    val failure = runCatching { PlantumlExporter.generateUrlToOpenInWebEditorAsync(diagram.builder, OutputFormat.MERMAID) }.exceptionOrNull()
    assertEquals(IllegalArgumentException::class.java, failure?.javaClass)
  }
}
