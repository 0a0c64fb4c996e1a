/*
 * Turns the diagram held by a DiagramBuilder into text for one output format, leaving the format's
 * syntax to subclasses through abstract append hooks. runExportAsync first calls initialize on the
 * EDT, which records the builder, the format, the diagram type and fixed node and edge indices,
 * and then builds the text as header, nodes, edges and footer. That text is reformatted as XML on
 * a pooled thread and written to the supplied stream. Each node is emitted according to the Swing
 * component that renders it, and edge labels are matched to graph labels by their placement.
 */
package com.intellij.uml.export

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramColors
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.diagram.components.DiagramNodeContainer
import com.intellij.diagram.components.ScalableIconWrapper
import com.intellij.diagram.util.DiagramExportService
import com.intellij.diagram.util.DiagramIconUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.colors.ColorKey
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.graph.GraphManager
import com.intellij.openapi.graph.geom.YPoint
import com.intellij.openapi.graph.layout.PreferredPlacementDescriptor
import com.intellij.openapi.graph.services.GraphEdgeRealizerService
import com.intellij.openapi.graph.util.Futures
import com.intellij.openapi.graph.util.logIfFailed
import com.intellij.openapi.graph.view.Arrow
import com.intellij.openapi.graph.view.EdgeLabel
import com.intellij.openapi.graph.view.NodeCellRenderer
import com.intellij.openapi.progress.PerformInBackgroundOption
import com.intellij.openapi.util.JDOMUtil
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.SimpleColoredComponent
import com.intellij.uml.core.renderers.UmlNoteContainer
import com.intellij.uml.utils.DiagramBundle
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.ui.UIUtil

import java.awt.Color
import java.awt.Image
import java.awt.GraphicsEnvironment
import java.awt.Transparency
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Base64
import java.util.concurrent.CompletableFuture

import javax.imageio.ImageIO
import javax.swing.Icon
import javax.swing.ImageIcon
import javax.swing.JComponent

/**
 * Implements basic functionality shared for all diagram exporters.
 * Consider this as a toolbox for implementing particular diagram exporter code.
 */
abstract class BaseDiagramExporter(vararg supportedFormats: DiagramExportService.OutputFormat): DiagramExportService {

  /**
   * Only these formats pass the require checks in initialize and
   * generateUrlToOpenInWebEditorAsync.
   */
  private val supportedFormats = supportedFormats

  /**
   * This and the lateinit fields below are set only by initialize; reading them earlier throws
   * UninitializedPropertyAccessException.
   */
  internal lateinit var builder: DiagramBuilder

  protected lateinit var diagramType: DiagramType

  protected lateinit var requestedFormat: DiagramExportService.OutputFormat

  /**
   * Maps each node to its position in builder.nodeObjects at initialize time, so ids stay fixed
   * even though the output order is sorted; a node added afterwards has no entry.
   */
  protected lateinit var node2Index: Map<DiagramNode<*>, Int>

  protected lateinit var edge2Index: Map<DiagramEdge<*>, Int>

  @Suppress("DEPRECATION")
  protected open fun initialize(builder: DiagramBuilder, outputFormat: DiagramExportService.OutputFormat) {
    // A format outside supportedFormats fails here with IllegalArgumentException before any state
    // is touched.
    require(supportedFormats.contains(outputFormat))
    this.builder = builder
    // Must follow the builder assignment, because guessing the type reads builder.nodeObjects.
    diagramType = guessDiagramType()
    requestedFormat = outputFormat
    // For nodeObjects [a, b, c] this gives {a=0, b=1, c=2}; if a node occurs twice, associateBy
    // keeps its last index.
    node2Index = builder.nodeObjects.withIndex().associateBy({it.value}, {it.index})
    edge2Index = builder.edgeObjects.withIndex().associateBy({it.value}, {it.index})
  }

  /**
   * The first node, in builder order, whose rendered component matches decides the type, and an
   * empty diagram falls back to UML; getNodeComponent throws for a node with no known component.
   */
  protected open fun guessDiagramType(): DiagramType = builder.nodeObjects
    .asSequence()
    .map { getNodeComponent(it) }
    .mapNotNull {
      when(it) {
        is DiagramNodeContainer -> DiagramType.UML
        is SimpleColoredComponent -> DiagramType.FLOWCHART
        else -> null
      }
    }.firstOrNull() ?: DiagramType.UML

  protected enum class DiagramType { UML, FLOWCHART }

  /**
   * Both queries go to the registered service instance rather than to this exporter's own state.
   */
  override fun isExportInProgress(): Boolean = DiagramExportService.getInstance().isExportInProgress

  override fun getOutputFormatForCurrentExport(): DiagramExportService.OutputFormat? = DiagramExportService.getInstance().outputFormatForCurrentExport

  override fun runExportAsync(builder: DiagramBuilder,
                              outputFormat: DiagramExportService.OutputFormat,
                              outputStreamSupplier: ThrowableComputable<OutputStream, IOException>): CompletableFuture<Void> {
    // The whole chain runs under a cancellable background progress indicator for the builder's
    // project.
    return Futures.runAsyncProgressInBackground(
      builder.project,
      DiagramBundle.message("diagram.export.progress"),
      true,
      PerformInBackgroundOption.DEAF
    ) {
      // Initialization and the preliminary text run on the EDT; formatting then happens on the app
      // executor, and writing happens after that, so a failure in any stage skips the later ones
      // and is logged.
      Futures.runInEdtAsync {
        initialize(builder, outputFormat)
        exportToStringPreliminary()
      }
      .thenComposeAsync { formatOutput(builder, it) }
      .thenAcceptAsync { result -> outputStreamSupplier.compute().use { stream -> stream.write(result.toByteArray()) } }
      .logIfFailed(BaseDiagramExporter::class.java)
    }
  }

  /**
   * Computes the preliminary xml string describing a graph. The method is called in EDT.
   */
  protected open fun exportToStringPreliminary(): String = buildString {
    // The order of these calls sets the order of sections in the output, and the hooks rely on
    // initialize having run.
    appendGraphHeader()
    appendGraphNodes()
    appendGraphEdges()
    appendGraphFooter()
  }

  /**
   * Produces a beautified output from the preliminary [result].
   */
  protected open fun formatOutput(builder: DiagramBuilder, result: String): CompletableFuture<String> {
    return CompletableFuture.supplyAsync({
      // The preliminary text must parse as XML; a parse error completes the returned future
      // exceptionally.
      JDOMUtil.createOutputter("\n").outputString(JDOMUtil.load(result))
    }, AppExecutorUtil.getAppExecutorService())
  }

  protected fun Appendable.append(i: Int): Appendable = append(i.toString())

  /**
   * These operators let subclasses chain output as this + "x" + ':' + 3, each step appending to
   * the same receiver.
   */
  protected operator fun Appendable.plus(s: String): Appendable = append(s)

  protected operator fun Appendable.plus(c: Char): Appendable = append(c)

  protected operator fun Appendable.plus(i: Int): Appendable = append(i.toString())

  /**
   * Runs the lambda for its side effects, usually further appends to this receiver, and returns
   * the receiver so the chain can continue.
   */
  protected operator fun Appendable.plus(customAppend: ()->Unit): Appendable {
    customAppend()
    return this
  }

  /**
   * Prefixes every double quote with a backslash, so a"b becomes a\"b.
   */
  protected open fun String.escapeQuotes(): String = this.replace("\"", "\\\"")

  /**
   * The JVM names stop these members from clashing with the String extensions of the same name,
   * which compile to methods with the same String parameter.
   */
  @JvmName("escapeQuotesIn")
  protected fun escapeQuotes(text: String): String = text.escapeQuotes()

  @JvmName("removeHtmlTagsFrom")
  protected fun removeHtmlTags(text: String): String = text.removeHtmlTags()

  @JvmName("wrapLinesOf")
  protected fun wrapLinesAt(text: String, maxLineLength: Int): String = text.wrapLinesAt(maxLineLength)

  protected open fun String.escapeXmlEntities(): String = StringUtil.escapeXmlEntities(this)

  protected open fun String.removeHtmlTags(): String = StringUtil.removeHtmlTags(this)

  /**
   * Splits each line of the string into chunks of words, starting a new chunk once [maxLineLength] is exceeded
   */
  protected open fun String.wrapLinesAt(maxLineLength: Int): String {
    // Each input line is wrapped separately, so existing line breaks are kept.
    val initialLines = this.split("\n")
    val resultChunks = initialLines.map { line ->
      val words = line.split(" ")
      val wrappedLines = mutableListOf<MutableList<String>>()
      var currentLine = mutableListOf<String>()
      var currentLineLength = 0

      for (word in words) {
        currentLine.add(word)
        // The running length counts word characters only, not the spaces between words.
        currentLineLength += word.length

        // The test adds the current word's length once more, and the word that crosses the limit
        // stays on the chunk it closes: with max 10, "abcd ef ghijk x" gives lengths 4, 6 and 11,
        // so the check 11+5 > 10 closes [abcd, ef, ghijk] and x starts the next chunk.
        if (currentLineLength + word.length > maxLineLength) {
          wrappedLines.add(currentLine)
          currentLine = mutableListOf<String>()
          currentLineLength = 0
        }
      }
      // A line with no characters, or one whose last word has just closed a chunk, adds no further
      // chunk.
      if (currentLineLength > 0) wrappedLines.add(currentLine)
      wrappedLines
    }
    return buildString {
      // The inner joinTo writes each line's chunks straight into the builder, and the outer lambda
      // returns an empty string, so the outer call adds only the newlines between input lines.
      resultChunks.joinTo(this, "\n") { chunk ->
        chunk.joinTo(this, "\n") { it.joinToString(" ") }
        ""
      }
    }
  }

  // TODO Consider moving up sorting business logic up to outer invocation
  protected open fun Appendable.appendGraphNodes(): Appendable = apply {
    // The node properties used for sorting and output are read under a read action.
    runReadAction {
      // Sorting by tooltip and then by the identifying element's text makes the output order the
      // same across runs; compareBy sorts null tooltips first.
      builder.nodeObjects
        .sortedWith(compareBy<DiagramNode<*>>({ it.tooltip }, { it.identifyingElement.toString() }))
        .forEach {
          appendNode(it)
        }
    }
    // A newline separates the node block from the edge block.
    append('\n')
  }

  // TODO Consider moving up sorting business logic up to outer invocation
  protected open fun Appendable.appendGraphEdges(): Appendable = apply {
    runReadAction {
      // Edges are sorted by source tooltip and then target tooltip; the sort is stable, so ties
      // keep builder order.
      builder.edgeObjects
        .sortedWith(compareBy<DiagramEdge<*>>({ it.source.tooltip }, { it.target.tooltip }))
        .forEach {
          appendEdge(it)
        }
    }
  }

  protected abstract fun Appendable.appendGraphHeader(): Appendable

  protected abstract fun Appendable.appendGraphFooter(): Appendable

  // TODO Take out to Exporter
  protected open fun Appendable.appendNodeId(node: DiagramNode<*>): Appendable {
    // Throws NullPointerException for a node missing from node2Index, so the node set must not
    // change after initialize.
    val index = node2Index[node]!!
    return append("node$index")
  }

  // TODO Take out to Exporter
  protected open fun Appendable.appendEdgeId(edge: DiagramEdge<*>): Appendable {
    val index = edge2Index[edge]!!
    return append("edge$index")
  }

  // TODO Take out to Exporter
  protected open fun Appendable.appendLabelId(labelIndex: Int): Appendable = append("label$labelIndex")

  // TODO Take out to Exporter
  internal open fun Appendable.appendPortId(portIndex: Int): Appendable = append("port$portIndex")

  // TODO Take out to Exporter
  protected abstract fun Appendable.appendNodeLayout(node: DiagramNode<*>): Appendable

  protected open fun Appendable.appendNode(node: DiagramNode<*>): Appendable {
    // Which container type is found decides the append hook: a note, a UML-like box or a label
    // with an icon; any other component writes nothing between the wrapper's parts.
    val nodeContainer = getNodeComponent(node)
    val appendContainer: Appendable.() -> Appendable = {
      when (nodeContainer) {
        is UmlNoteContainer -> appendNoteLikeContainer(node, nodeContainer)
        is DiagramNodeContainer -> appendUmlLikeContainer(node, nodeContainer)
        is SimpleColoredComponent -> appendLabelWithIconLikeContainer(node, nodeContainer)
        else -> this
      }
    }
    // The subclass writes the node's wrapper and calls appendContainer where the shape's content
    // belongs.
    return appendNodeFromRenderedContainer(node, appendContainer)
  }

  /**
   * A null icon leaves the output unchanged; otherwise the unwrapped icon is scaled by 2, encoded
   * as PNG and written as a Base64 data prefix and payload.
   */
  protected open fun Appendable.appendIconAsBase64(icon: Icon?): Appendable {
    return icon?.let {
      ScalableIconWrapper.unwrap(icon)!!
    }?.let {
        DiagramIconUtil.deepScaleTo(it, 2f)!!
    }?.let { scaledIcon ->
      iconToBytes(scaledIcon).let { iconBytes ->
        Base64.getEncoder().encodeToString(iconBytes)
      }
    }?.let { encodedIcon ->
      this + "data:image/png," + encodedIcon
    } ?: this
  }

  @Throws(IOException::class)
  protected open fun imageToBytes(image: Image): ByteArray {
    // The image is redrawn into an ARGB buffer of its own size, so ImageIO has a concrete image to
    // encode as PNG.
    val bi = BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB)
    val g = bi.createGraphics()
    g.drawImage(image, 0, 0, null)
    val baos = ByteArrayOutputStream()
    ImageIO.write(bi, "png", baos)
    g.dispose()
    return baos.toByteArray()
  }

  @Throws(IOException::class)
  protected open fun iconToBytes(icon: Icon): ByteArray = imageToBytes(toImage(icon))

  /**
   * An ImageIcon already holds an Image; any other icon is painted at 0,0 into a translucent image
   * of the icon's size.
   */
  protected open fun toImage(icon: Icon): Image = if (icon is ImageIcon) {
    icon.image
  }
  else {
    val bufferedImage = GraphicsEnvironment.getLocalGraphicsEnvironment().defaultScreenDevice.defaultConfiguration
      .createCompatibleImage(icon.iconWidth, icon.iconHeight, Transparency.TRANSLUCENT)
    val g = bufferedImage.createGraphics()
    icon.paintIcon(null, g, 0, 0)
    g.dispose()
    bufferedImage
  }

  /**
   * Throws NullPointerException if the builder has no graph node for this diagram node.
   */
  private fun getNodeComponent(node: DiagramNode<*>): JComponent {
    val graphNode = builder.getNode(node)!!
    val renderer = builder.presentationModel.renderer as NodeCellRenderer
    // The node is rendered through the view's cell renderer with its current selection state, and
    // the resulting component tree is searched.
    val nodeCellRendererComponent =
      renderer.getNodeCellRendererComponent(builder.view, builder.graph.getRealizer(graphNode), null,
                                            builder.graph.isSelected(graphNode))
    // TODO Make without explicit casts
    val noteContainer: UmlNoteContainer? = UIUtil.findComponentOfType(nodeCellRendererComponent, UmlNoteContainer::class.java)
    // The lookups run in a fixed order, so a note container found in the tree wins over the other
    // two types.
    val umlNodeContainer: DiagramNodeContainer? = UIUtil.findComponentOfType(nodeCellRendererComponent, DiagramNodeContainer::class.java)
    val labelWithIconContainer: SimpleColoredComponent? = UIUtil.findComponentOfType(nodeCellRendererComponent, SimpleColoredComponent::class.java)
    // A node rendered with none of the three types fails the export with IllegalStateException.
    return noteContainer ?: umlNodeContainer ?: labelWithIconContainer ?: throw IllegalStateException("Unknown node shape")
  }

  protected abstract fun Appendable.appendNodeFromRenderedContainer(node: DiagramNode<*>, appendContainer: Appendable.()->Appendable): Appendable

  protected abstract fun Appendable.appendNoteLikeContainer(node: DiagramNode<*>, noteContainer: UmlNoteContainer): Appendable

  protected abstract fun Appendable.appendLabelWithIconLikeContainer(node: DiagramNode<*>, labelWithIconContainer: SimpleColoredComponent): Appendable

  protected abstract fun Appendable.appendUmlLikeContainer(node: DiagramNode<*>, umlNodeContainer: DiagramNodeContainer): Appendable

  @Suppress("UNCHECKED_CAST")
  internal open fun Appendable.appendUmlNodeItem(elementManager: DiagramElementManager<Any>, element: Any?, item: Any?): Appendable {
    // Null icon, name or type texts become empty strings, so an item with all three null is
    // written as " : ".
    val iconText = elementManager.getItemIconAsText(element, item, builder)?.toString() ?: ""
    val itemText = elementManager.getItemName(element, item, builder)?.toString() ?: ""
    val typeText = elementManager.getItemType(element, item, builder)?.toString() ?: ""
    return this + iconText + " " + itemText + ": " + typeText
  }

  protected abstract fun Appendable.appendEdgeLayout(edge: DiagramEdge<*>): Appendable

  internal abstract fun Appendable.appendEdge(edge: DiagramEdge<*>): Appendable

  // TODO Add pathagnostic interface for edge painting modes. At least examine and investigate them
  protected abstract fun Appendable.appendEdgePaintingMode(): Appendable

  protected abstract fun Appendable.appendEdgeLineColor(edge: DiagramEdge<*>): Appendable

  /**
   * The edge's color key is resolved in the default scheme first; the color manager's edge color
   * is used when there is no key or the scheme has no color for it.
   */
  protected open fun resolveEdgeColor(edge: DiagramEdge<*>): Color {
    val colorKey: ColorKey? = builder.provider.colorManager.getEdgeColorKey(builder, edge)
    val lightScheme = EditorColorsManager.getInstance().getScheme(EditorColorsScheme.DEFAULT_SCHEME_NAME)
    return (if (colorKey != null) {
      lightScheme.getColor(colorKey) ?: builder.provider.colorManager.getEdgeColor(builder, edge)
    }
    else {
      builder.provider.colorManager.getEdgeColor(builder, edge)
    }).let {
      // A color equal to the default edge color is replaced by the default scheme's DEFAULT_EDGE
      // color, when that scheme defines one.
      if (it == DiagramColors.DEFAULT_EDGE.defaultColor) {
        lightScheme.getColor(DiagramColors.DEFAULT_EDGE) ?: it
      }
      else {
        it
      }
    }
  }

  // TODO Add pathagnostic interface for edge line styles. At least examine and investigate them
  protected abstract fun Appendable.appendEdgeLineStyle(edge: DiagramEdge<*>): Appendable

  protected open fun Appendable.appendEdgeLabels(edge: DiagramEdge<*>): Appendable = apply {
    val relationship = edge.relationship
    // Throws NullPointerException for an edge missing from edge2Index.
    val edgeInd = edge2Index[edge]!!
    val graphEdges = getEdgeLabels(edge).toMutableList()
    // Returns the first graph label whose preferred placement equals the descriptor, or null when
    // no label has that placement.
    fun MutableList<EdgeLabel>.findByDescriptor(descriptor: PreferredPlacementDescriptor): EdgeLabel? = firstOrNull {
      GraphManager.getGraphManager().arePhysicalyEqual(it.preferredPlacementDescriptor, descriptor)
    }

    // Each edge has six label slots with indices edgeInd * 6 plus 0 to 5, so edge 2 uses 12 to 17
    // and no two edges share a label index.
    appendEdgeLabel(relationship.upperSourceLabel, graphEdges.findByDescriptor(GraphEdgeRealizerService.getInstance().upperSourceDescriptor), edge, edgeInd * 6 + 0, BaseDiagramExporter.VLevel.TOP, BaseDiagramExporter.HLevel.SOURCE)
    appendEdgeLabel(relationship.bottomSourceLabel, graphEdges.findByDescriptor(GraphEdgeRealizerService.getInstance().bottomSourceDescriptor), edge, edgeInd * 6 + 1, BaseDiagramExporter.VLevel.BOTTOM, BaseDiagramExporter.HLevel.SOURCE)
    appendEdgeLabel(relationship.upperCenterLabel, graphEdges.findByDescriptor(GraphEdgeRealizerService.getInstance().upperCenterDescriptor), edge, edgeInd * 6 + 2, BaseDiagramExporter.VLevel.TOP, BaseDiagramExporter.HLevel.CENTER)
    appendEdgeLabel(relationship.bottomCenterLabel, graphEdges.findByDescriptor(GraphEdgeRealizerService.getInstance().bottomCenterDescriptor), edge, edgeInd * 6 + 3, BaseDiagramExporter.VLevel.BOTTOM, BaseDiagramExporter.HLevel.CENTER)
    appendEdgeLabel(relationship.upperTargetLabel, graphEdges.findByDescriptor(GraphEdgeRealizerService.getInstance().upperTargetDescriptor), edge, edgeInd * 6 + 4, BaseDiagramExporter.VLevel.TOP, BaseDiagramExporter.HLevel.TARGET)
    appendEdgeLabel(relationship.bottomTargetLabel, graphEdges.findByDescriptor(GraphEdgeRealizerService.getInstance().bottomTargetDescriptor), edge, edgeInd * 6 + 5, BaseDiagramExporter.VLevel.BOTTOM, BaseDiagramExporter.HLevel.TARGET)
  }

  protected open fun getEdgeLabels(edge: DiagramEdge<*>): List<EdgeLabel> {
    val graph = builder.graph
    val graphEdge = builder.getEdge(edge)!!
    val realizer = graph.getRealizer(graphEdge)
    // Returns every label of the edge's realizer in realizer order, or an empty list when it has
    // none.
    return (0..<realizer.labelCount()).map { realizer.getLabel(it) }
  }

  protected abstract fun Appendable.appendEdgeLabel(label: DiagramRelationshipInfo.Label?, graphLabel: EdgeLabel?, edge: DiagramEdge<*>, labelInd: Int, vLevel: VLevel, hLevel: HLevel): Appendable

  protected abstract fun Appendable.appendEdgeArrowType(arrow: Arrow, hLevel: HLevel): Appendable

  protected abstract fun Appendable.appendYPoint(point: YPoint, extraAttributes: String = ""): Appendable

  protected enum class VLevel { BOTTOM, TOP }

  protected enum class HLevel { SOURCE, CENTER, TARGET }

  override fun generateUrlToOpenInWebEditorAsync(builder: DiagramBuilder, outputFormat: DiagramExportService.OutputFormat): CompletableFuture<String> {
    // An unsupported format fails before the export starts.
    require(supportedFormats.contains(outputFormat))
    // The export writes into an in-memory buffer, and generateUrl reads the finished bytes only
    // after the export future completes.
    return ByteArrayOutputStream().let { buffer ->
      runExportAsync(builder, outputFormat) { buffer }
        .thenApplyAsync { generateUrl(ByteArrayInputStream(buffer.toByteArray())) }
    }
  }

  /**
   * Web-service export method
   */
  protected abstract fun generateUrl(renderedGraph: ByteArrayInputStream): String

}
