/*
 * Checks that each link for opening a diagram in a web editor carries the diagram, by decoding the
 * link back to its payload. The PlantUML link is decoded with PlantUML's base64 variant and then
 * raw-inflated. The diagrams-net link is URL-decoded after "#R", decoded with standard Base64 and
 * raw-inflated. The GraphML link is fetched twice from a loopback address, and the second fetch
 * must get 404. The diagram() helper gives the export service a two-node diagram whose settings
 * supply only a layouter, an edge realizer provider and an orientation; any other settings or view
 * call fails through error.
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
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.concurrent.TimeUnit
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream

class WebEditorLinkTest {
  /**
   * Inflater(true) reads a raw deflate stream with no zlib header or checksum. The whole output is
   * read and decoded as UTF-8.
   */
  private fun inflateRaw(bytes: ByteArray): String =
    InflaterInputStream(bytes.inputStream(), Inflater(true)).readAllBytes().toString(StandardCharsets.UTF_8)

  /** PlantUML's own base64 alphabet: digits, upper case, lower case, '-' and '_'. */
  private fun decodePlantUml(text: String): ByteArray {
    // A character's index in this string is its 6-bit value, so '0' is 0, 'A' is 10 and 'a' is 36.
    val alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_"
    val out = java.io.ByteArrayOutputStream()
    // Each group of four characters holds 24 bits, which become three bytes. A shorter last group
    // would still write three bytes, which is why the test asserts first that the length is a
    // multiple of four.
    text.chunked(4).forEach { chunk ->
      val v = chunk.fold(0) { acc, c -> acc shl 6 or alphabet.indexOf(c) }
      // Writes the high, middle and low byte of the 24-bit group, taken by shifting and masking
      // with 0xff.
      out.write(v shr 16 and 0xff); out.write(v shr 8 and 0xff); out.write(v and 0xff)
    }
    return out.toByteArray()
  }

  @Test
  fun `a PlantUML link carries the deflated text in PlantUML's base64`() {
    val text = "@startuml\nclass Order\nOrder --> Customer\n@enduml\n"
    val url = PlantumlExporter.UrlGenerator.generateUrl(ByteArrayInputStream(text.toByteArray()))
    assertTrue(url.startsWith("https://plantuml.com/plantuml/umla/"), url)
    val encoded = url.removePrefix("https://plantuml.com/plantuml/umla/")
    assertEquals(0, encoded.length % 4)
    assertTrue(encoded.all { it.isLetterOrDigit() || it == '-' || it == '_' }, encoded)
    // Only a prefix of the inflated output, as long as the original text, is compared. Any
    // characters after the original text therefore do not fail the check, but a shorter output
    // makes substring throw.
    assertEquals(text, inflateRaw(decodePlantUml(encoded)).substring(0, text.length))
  }

  /**
   * Two nodes joined by one edge, with "Start" as the model's original element.
   */
  private fun diagram(): TestDiagram = TestDiagram().apply {
    nodes("Start", "Finish")
    edge("Start", "Finish")
    model.originalElement = "Start"
    // Any call on this view throws an error that carries the called method's name, which makes the
    // failure easy to trace.
    view = fake<Graph2DView> { name, _ -> error("Graph2DView.$name") }
    val settings = fake<GraphSettings> { name, _ ->
      when (name) {
        "getCurrentLayouter" -> IncrementalHierarchicLayouter()
        "getCurrentEdgeRealizerProvider" -> GraphEdgeRealizerService.getInstance().straightPolylineEdgeRealizerProvider
        "getCurrentLayoutOrientation" -> GraphLayoutOrientation.TOP_TO_BOTTOM
        else -> error("GraphSettings.$name")
      }
    }
    // Draws each node as a component holding its tooltip text. The two !! make a node with no node
    // object or no tooltip throw.
    val renderer = NodeCellRenderer { _, realizer, _, _ ->
      SimpleColoredComponent().apply { append(builder.getNodeObject(realizer.node)!!.tooltip!!) }
    }
    // One tracker serves both view updates and zoom changes. Update and action registration do
    // nothing.
    presentationModel = object : DiagramPresentationModel() {
      private val tracker = SimpleModificationTracker()
      override fun getSettings(): GraphSettings = settings
      override fun getRenderer(): NodeCellRenderer = renderer
      override fun update() {}
      override fun registerActions() {}
      override fun getModificationTrackerOfViewUpdates(): ModificationTracker = tracker
      override fun getModificationTrackerOfZoomChanged(): ModificationTracker = tracker
      override fun getNodeTooltip(node: DiagramNode<*>?): String? = node?.tooltip
    }
  }

  @Test
  fun `a diagrams-net link carries the deflated mxGraph XML`() {
    // Blocks for up to 20 seconds on the asynchronous URL; a slower result throws
    // TimeoutException.
    val url = DiagramExportService.getInstance().generateUrlToOpenInWebEditorAsync(diagram().builder, OutputFormat.MX_GRAPH)
      .get(20, TimeUnit.SECONDS)
    // The payload follows "#R" and is percent-encoded, so it is URL-decoded before the Base64
    // step.
    val encoded = URLDecoder.decode(url.substringAfter("#R"), StandardCharsets.UTF_8)
    val xml = inflateRaw(Base64.getDecoder().decode(encoded))
    assertTrue(xml.contains("mxGraphModel") && xml.contains("Finish"), xml)
  }

  @Test
  fun `a GraphML link is served once from this machine`() {
    val url = DiagramExportService.getInstance().generateUrlToOpenInWebEditorAsync(diagram().builder, OutputFormat.GRAPHML)
      .get(20, TimeUnit.SECONDS)
    val uri = URI(url)
    // The link must point at the loopback address, so the GraphML is served from this machine.
    assertEquals("127.0.0.1", uri.host)
    val first = uri.toURL().openConnection() as HttpURLConnection
    assertEquals(200, first.responseCode)
    assertTrue(first.inputStream.readAllBytes().toString(StandardCharsets.UTF_8).contains("graphml"))
    // A second request to the same URI gets 404, so the content is served to one fetch only.
    val second = uri.toURL().openConnection() as HttpURLConnection
    assertEquals(404, second.responseCode)
  }
}
