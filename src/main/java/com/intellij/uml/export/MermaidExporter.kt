/*
 * Turns a diagram builder's nodes and edges into Mermaid text, either a class diagram or a
 * flowchart depending on the inherited diagram type, and can pack finished text into an editor
 * link. The base exporter drives output through the Appendable extension hooks here: the header
 * picks the diagram keyword and direction, node hooks write ids and bodies, and edge hooks build
 * each link from end id, end label, arrow, line and the opposite end. Node ids come from the title
 * when it is plain enough, else from the index map, so each reference to a node goes through the
 * one id rule in appendNodeId. Hooks for coordinates, points, painting mode and per-label layout
 * throw UnsupportedOperationException, as the text holds no positions.
 */
package com.intellij.uml.export

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramNoteEdge
import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.diagram.components.DiagramNodeContainer
import com.intellij.diagram.util.DiagramExportService
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.graph.GraphLayoutOrientation
import com.intellij.openapi.graph.base.Edge
import com.intellij.openapi.graph.geom.YPoint
import com.intellij.openapi.graph.view.Arrow
import com.intellij.openapi.graph.view.EdgeLabel
import com.intellij.openapi.graph.view.EdgeRealizer
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.graph.view.LineType
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.ColorUtil
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleColoredText
import com.intellij.uml.core.renderers.UmlNoteContainer
import org.intellij.lang.annotations.Language
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.concurrent.CompletableFuture
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream

/**
 * Exports diagrams as Mermaid class diagrams or flowcharts.
 */
internal object MermaidExporter : BaseDiagramExporter(DiagramExportService.OutputFormat.MERMAID) {

  /**
   * Besides letters and digits, these are the only characters that let a UML node title be used
   * directly as its Mermaid id.
   */
  private val ALLOWED_NAME_CHARS: Set<Char> = setOf('_', ' ', '<', '>', ',')

  /**
   * The rendered text needs no further work, so it is handed back unchanged as an already
   * completed future.
   */
  override fun formatOutput(builder: DiagramBuilder, result: String): CompletableFuture<String> {
    return CompletableFuture.completedFuture(result)
  }

  override fun Appendable.appendGraphHeader(): Appendable {
    // Each of the four orientations maps to a Mermaid direction code; LEFT_TO_RIGHT with a UML
    // diagram gives the two lines "classDiagram" and "direction LR".
    val currentLayoutOrientation: GraphLayoutOrientation = builder.presentationModel.settings.currentLayoutOrientation
    val renderedDirection: String = when (currentLayoutOrientation) {
      GraphLayoutOrientation.TOP_TO_BOTTOM -> "TB"
      GraphLayoutOrientation.LEFT_TO_RIGHT -> "LR"
      GraphLayoutOrientation.RIGHT_TO_LEFT -> "RL"
      GraphLayoutOrientation.BOTTOM_TO_TOP -> "BT"
    }
    val renderedDiagramType: String = when (diagramType) {
      DiagramType.UML -> "classDiagram\ndirection $renderedDirection"
      DiagramType.FLOWCHART -> "flowchart $renderedDirection"
    }
    append(renderedDiagramType)
    append('\n')
    return this
  }

  /**
   * Mermaid needs no closing statement, so nothing is written after the last line.
   */
  override fun Appendable.appendGraphFooter(): Appendable = this

  override fun Appendable.appendNodeId(node: DiagramNode<*>): Appendable {
    // A null title becomes empty, which forces the index-based fallback id.
    val title: String = node.presentableTitle?.toString() ?: ""
    val nodeId: String = when (diagramType) {
      DiagramType.UML -> {
        // UML ids may keep spaces, commas and generic brackets; for example "Map<K,V>" passes and
        // is written as "Map~K,V~", while "a.b" fails and becomes something like "node3". The !!
        // throws if the node has no entry in the index map.
        if (
          (title.isNotEmpty() && title.all { it.isLetterOrDigit() || it in ALLOWED_NAME_CHARS })
        ) {
          title.escapeAngleBrackets()
        }
        else {
          "node${node2Index[node]!!}"
        }
      }
      DiagramType.FLOWCHART -> {
        // Flowchart ids are stricter: only letters, digits and underscores, so a title like "my
        // node" falls back to the indexed form.
        if (title.isNotEmpty() && title.all { it.isLetterOrDigit() || it == '_' }) {
          title
        }
        else {
          "node${node2Index[node]!!}"
        }
      }
    }
    append(nodeId)
    return this
  }

  private fun String.escapeAngleBrackets(): String {
    // Mermaid marks generic types with tildes, so both angle brackets become '~'.
    return this
      .replace('<', '~')
      .replace('>', '~')
  }

  /**
   * No node geometry is written in this format; reaching this hook fails.
   */
  override fun Appendable.appendNodeLayout(node: DiagramNode<*>): Appendable = throw UnsupportedOperationException()

  override fun Appendable.appendNodeFromRenderedContainer(node: DiagramNode<*>, appendContainer: (Appendable) -> Appendable): Appendable {
    // The container callback writes straight into this same Appendable; nothing is added around
    // it.
    appendContainer(this)
    return this
  }

  /**
   * Note containers produce no output at all.
   */
  override fun Appendable.appendNoteLikeContainer(node: DiagramNode<*>, noteContainer: UmlNoteContainer): Appendable = this

  override fun Appendable.appendLabelWithIconLikeContainer(node: DiagramNode<*>, labelWithIconContainer: SimpleColoredComponent): Appendable {
    val nodeName: String = node.presentableTitle?.toString() ?: ""
    // The icon text gets a trailing space only when it is non-empty, so an icon "Method" and title
    // "run" give "(Method run)", while no icon gives "(run)".
    val elementType: String =
      node.iconAsText?.toString()?.let{ if (it.length > 0) "$it " else it} ?: ""
    appendNodeId(node)
    // The parenthesized text follows the id written by appendNodeId, giving a rounded flowchart
    // node, then the line ends.
    return this + "(" + elementType + nodeName + ")\n"
  }

  override fun Appendable.appendUmlLikeContainer(node: DiagramNode<*>, umlNodeContainer: DiagramNodeContainer): Appendable {
    @Suppress("UNCHECKED_CAST")
    val elementManager = builder.provider.elementManager as DiagramElementManager<Any>
    val element: Any? = node.identifyingElement
    // Members are taken according to the builder's current content settings, so hidden fields or
    // methods are not exported.
    val items: List<Any> = DiagramElementManager.getNodeItemsAccordingToCurrentContentSettings(element, builder).toList()

    val elementType: String = node.iconAsText?.toString() ?: ""

    // Checks run in order and the first match wins, so icon text containing both "abstract" and
    // "interface" yields the abstract annotation.
    val nodeType: String = when {
      elementType.contains("abstract", ignoreCase = true) -> "<<abstract>>"
      elementType.contains("interface", ignoreCase = true) -> "<<Interface>>"
      elementType.contains("enumeration", ignoreCase = true) -> "<<enumeration>>"
      else -> ""
    }
    append("class ")
    appendNodeId(node)

    // With no annotation and no members the class is a single "class Id" line; otherwise a brace
    // block is opened.
    if (nodeType.isEmpty() && items.isEmpty()) {
      append('\n')
    }
    else {
      append(" {\n")
      if (nodeType.isNotEmpty()) {
        append(nodeType)
            .append('\n')
      }
      // split(null) groups the items, each group is rendered by the closure, groups are separated
      // by newlines and a final newline precedes the closing brace.
      items
        .split(null)
        .joinTo(
          this,
          separator = "\n",
          postfix = "\n",
          transform = MermaidExporterAppendUmlLikeContainerClosure(this, elementManager, element),
        )
      append("}")
            .append('\n')
    }
    return this
  }

  override fun Appendable.appendUmlNodeItem(
    elementManager: DiagramElementManager<Any>,
    element: Any?,
    item: Any?,
  ): Appendable {
    // Missing icon, name or type text becomes an empty string, which can leave doubled spaces in
    // the member line.
    val iconText: String = elementManager.getItemIconAsText(element, item, builder)?.toString() ?: ""
    val itemText: String = elementManager.getItemName(element, item, builder)?.toString()?.escapeAngleBrackets() ?: ""
    val typeText: String = elementManager.getItemType(element, item, builder)?.toString()?.escapeAngleBrackets() ?: ""
    // A name containing "(" is treated as a method and keeps name before type, e.g. "size() int";
    // otherwise the type comes first, e.g. "int count".
    if ("(" in itemText) {
      return this + iconText + " " + itemText + " " + typeText
    }
    else {
      return this + iconText + " " + typeText + " " + itemText
    }
  }

  override fun Appendable.appendGraphEdges(): Appendable {
    // All edges are written inside the closure while the platform read lock is held.
    runReadAction(MermaidExporterAppendGraphEdgesClosure(this))
    return this
  }

  override fun Appendable.appendEdgeLayout(edge: DiagramEdge<*>): Appendable = throw UnsupportedOperationException()

  override fun Appendable.appendEdge(edge: DiagramEdge<*>): Appendable {
    val graph: Graph2D = builder.graph
    val edge1: Edge = builder.getEdge(edge)!!
    val realizer: EdgeRealizer = graph.getRealizer(edge1)
    if (edge is DiagramNoteEdge) {
      // note edges are not exported
      return this
    }
    // Relationship labels feed three places: the center text, and the end labels beside each node.
    val relationship: DiagramRelationshipInfo = edge.relationship
    val centerLabel: String = buildString {
      // Center text is built separately and unquoted because it goes either inside the flowchart
      // line or after the colon in a class diagram.
      appendEdgeLabel(relationship.bottomCenterLabel, relationship.upperCenterLabel, doWrapInQuotes = false)
    }
    val edgeSource: DiagramNode<*>
    val sourceArrow: Arrow
    val bottomSourceLabel: DiagramRelationshipInfo.Label?
    val upperSourceLabel: DiagramRelationshipInfo.Label?

    val edgeTarget: DiagramNode<*>
    val targetArrow: Arrow
    val bottomTargetLabel: DiagramRelationshipInfo.Label?
    val upperTargetLabel: DiagramRelationshipInfo.Label?
    if (realizer.targetArrow.type == Arrow.NONE_TYPE) {
      // no arrow at the target: swap the ends so that the source arrow is rendered on the target side
      edgeSource = edge.target
      sourceArrow = realizer.targetArrow
      bottomSourceLabel = relationship.bottomTargetLabel
      upperSourceLabel = relationship.upperTargetLabel

      edgeTarget = edge.source
      targetArrow = realizer.sourceArrow
      bottomTargetLabel = relationship.bottomSourceLabel
      upperTargetLabel = relationship.upperSourceLabel
    } else {
      edgeSource = edge.source
      sourceArrow = realizer.sourceArrow
      bottomSourceLabel = relationship.bottomSourceLabel
      upperSourceLabel = relationship.upperSourceLabel

      edgeTarget = edge.target
      targetArrow = realizer.targetArrow
      bottomTargetLabel = relationship.bottomTargetLabel
      upperTargetLabel = relationship.upperTargetLabel
    }
    // Only used by flowcharts: with no arrow on either end the solid line gets three dashes
    // ("---") instead of two, e.g. "A --> B" versus "A --- B".
    val edgeLength: Int = if (sourceArrow.type == Arrow.NONE_TYPE && targetArrow.type == Arrow.NONE_TYPE) 3 else 2
    // Each edge line is assembled in order: source id, quoted source label, source arrow, line
    // style, target arrow, quoted target label, target id; empty labels still leave their spacing.
    appendNodeId(edgeSource).append(" ")
    appendEdgeLabel(bottomSourceLabel, upperSourceLabel, true).append(" ")
    appendEdgeArrowType(sourceArrow, HLevel.SOURCE)
    when (diagramType) {
      DiagramType.UML ->
        appendUmlEdgeLineStyle(edge)
      DiagramType.FLOWCHART ->
        appendFlowChartEdgeLineStyle(edge, edgeLength, centerLabel.ifBlank { null })
    }
    appendEdgeArrowType(targetArrow, HLevel.TARGET).append(" ")
    appendEdgeLabel(bottomTargetLabel, upperTargetLabel, true).append(" ")
    appendNodeId(edgeTarget).append(" ")
    // Class diagrams carry the center label after a colon at the end of the line, while flowcharts
    // embed it in the line style.
    if (diagramType == DiagramType.UML && centerLabel.isNotBlank()) {
      append(": ").append(centerLabel)
    }
    append('\n')
    return this
  }

  override fun Appendable.appendEdgePaintingMode(): Appendable = throw UnsupportedOperationException()

  override fun Appendable.appendEdgeLineColor(edge: DiagramEdge<*>): Appendable {
    // Mermaid addresses links by the order they are defined, so the index in edge2Index must match
    // the order edges were written.
    append("linkStyle ${edge2Index[edge]} stroke:${ColorUtil.toHtmlColor(resolveEdgeColor(edge))};")
    append('\n')
    return this
  }

  override fun Appendable.appendEdgeLineStyle(edge: DiagramEdge<*>): Appendable {
    throw UnsupportedOperationException()
  }

  private fun Appendable.appendFlowChartEdgeLineStyle(edge: DiagramEdge<*>, length: Int, centerLabel: String?): Appendable {
    val realizer: EdgeRealizer = builder.graph.getRealizer(builder.getEdge(edge))
    // The arrow glyphs are written around this by appendEdge, so a solid line with label "uses",
    // length 2 and target ">" becomes "-- uses -->".
    return append(when (realizer.lineType.lineStyle) {
                    LineType.LINE_STYLE -> {
                      if (centerLabel == null) "-".repeat(length) else "-- $centerLabel ${"-".repeat(length)}"
                    }
                    LineType.DASHED_STYLE, LineType.DOTTED_STYLE, LineType.DASHED_DOTTED_STYLE -> {
                      // Every dashed variant collapses to Mermaid's dotted link; any other line
                      // style raises IllegalStateException through error.
                      if (centerLabel == null) "-..-" else "-. $centerLabel .-"
                    }
                    else -> error("Unknown line style ${realizer.lineType.lineStyle}")
                  })
  }

  private fun Appendable.appendUmlEdgeLineStyle(edge: DiagramEdge<*>): Appendable {
    val realizer: EdgeRealizer = builder.graph.getRealizer(builder.getEdge(edge))
    return append(when (realizer.lineType.lineStyle) {
                    // Solid lines become "--" and dashed ones "..", so a hollow target arrow gives
                    // "--|>" and an angle target gives "..>".
                    LineType.LINE_STYLE -> "--"
                    LineType.DASHED_STYLE, LineType.DOTTED_STYLE, LineType.DASHED_DOTTED_STYLE -> ".."
                    else -> error("Unknown line style ${realizer.lineType.lineStyle}")
                  })
  }

  private fun Appendable.appendEdgeLabel(
    upper: DiagramRelationshipInfo.Label?,
    bottom: DiagramRelationshipInfo.Label?,
    doWrapInQuotes: Boolean,
  ): Appendable {
    // Newlines are flattened to spaces because a Mermaid link must stay on one line.
    val upperText: String? = (upper?.text)?.replace("\n", " ")
    val bottomText: String? = (bottom?.text)?.replace("\n", " ")
    // The first argument's text comes first; callers pass the bottom label first, so bottom "1"
    // and upper "many" give "1 many". If only one side is non-blank, that side alone is used.
    val labelText: String = when {
      !upperText.isNullOrBlank() && !bottomText.isNullOrBlank() -> "$upperText $bottomText"
      !upperText.isNullOrBlank() -> "$upperText"
      else -> bottomText ?: ""
    }
    // HTML markup is stripped and quotes escaped before the text is placed in the output.
    val plainText = labelText.let(StringUtil::removeHtmlTags).let { escapeQuotes(it) }
    // Blank text writes nothing, so an unlabeled end adds no empty quotes; end labels are quoted,
    // center labels are not.
    val renderedLabelText = if (plainText.isBlank()) {
      ""
    } else if (doWrapInQuotes) {
      "\"$plainText\""
    } else {
      plainText
    }
    return append(renderedLabelText)
  }

  override fun Appendable.appendEdgeLabel(
    label: DiagramRelationshipInfo.Label?,
    graphLabel: EdgeLabel?,
    edge: DiagramEdge<*>,
    labelInd: Int,
    vLevel: VLevel,
    hLevel: HLevel,
  ): Appendable = throw UnsupportedOperationException()

  override fun Appendable.appendEdgeArrowType(arrow: Arrow, hLevel: HLevel): Appendable {
    // Directional glyphs point outward from the line, left-pointing on the source side and
    // right-pointing on the target side; diamonds, circles and crosses look the same on both ends.
    val isSource = hLevel == HLevel.SOURCE
    val renderedArrowType = when (arrow.type) {
      Arrow.NONE_TYPE -> ""
      Arrow.CUSTOM_TYPE -> {
        // Only the "MyWhiteArrow" custom arrow becomes an inheritance triangle; every other custom
        // name, known or not, becomes a plain angle.
        when (arrow.customName) {
          "AngleArrow" -> if (isSource) "<" else ">"
          "InnerClassArrow" -> if (isSource) "<" else ">"
          "MyWhiteArrow" -> if (isSource) "<|" else "|>"
          "DeltaSmallArrow" -> if (isSource) "<" else ">"
          else -> if (isSource) "<" else ">"
        }
      }
      Arrow.STANDARD_TYPE, Arrow.DELTA_TYPE -> if (isSource) "<" else ">"
      Arrow.WHITE_DELTA_TYPE -> if (isSource) "<|" else "|>"
      Arrow.DIAMOND_TYPE -> "*"
      Arrow.WHITE_DIAMOND_TYPE -> "o"
      Arrow.SHORT_TYPE, Arrow.PLAIN_TYPE, Arrow.CONCAVE_TYPE, Arrow.CONVEX_TYPE -> if (isSource) "<" else ">"
      Arrow.CIRCLE_TYPE, Arrow.TRANSPARENT_CIRCLE_TYPE -> "o"
      Arrow.DASH_TYPE, Arrow.SKEWED_DASH_TYPE, Arrow.T_SHAPE_TYPE -> "x"
      // Crow's-foot types map to Mermaid's entity-relationship cardinality markers, mirrored by
      // side where the glyph is asymmetric.
      Arrow.CROWS_FOOT_ONE_MANDATORY_TYPE -> "||"
      Arrow.CROWS_FOOT_MANY_MANDATORY_TYPE -> if (isSource) "}|" else "|{"
      Arrow.CROWS_FOOT_ONE_OPTIONAL_TYPE -> if (isSource) "|o" else "o|"
      Arrow.CROWS_FOOT_MANY_OPTIONAL_TYPE, Arrow.CROWS_FOOT_MANY_TYPE -> if (isSource) "}o" else "o{"
      Arrow.CROWS_FOOT_ONE_TYPE -> "x"
      Arrow.CROWS_FOOT_OPTIONAL_TYPE -> "o"
      // default
      else -> if (isSource) "<" else ">"
    }
    return append(renderedArrowType)
  }

  override fun Appendable.appendYPoint(point: YPoint, extraAttributes: String): Appendable = throw UnsupportedOperationException()

  /**
   * Builds a mermaid.live editor link: the editor state as JSON, compressed with [DeflaterOutputStream]
   * and Base64url-encoded after the `#pako:` prefix.
   */
  override fun generateUrl(renderedGraph: ByteArrayInputStream): String {
    // The whole rendered diagram is read into memory and decoded as UTF-8.
    val bs = renderedGraph.readAllBytes()
    // Backslashes, newlines, carriage returns, tabs and double quotes are escaped so the diagram
    // text fits inside the JSON string literal below.
    val graphContent =
      String(bs, StandardCharsets.UTF_8)
        .replace("\\", "\\\\")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("\t", "\\t")
        .replace("\"", "\\\"")

    // In this raw string the backslash sequences of the "mermaid" value stay literal, so that
    // value is itself a JSON document stored as an escaped JSON string.
    @Language("JSON")
    val result = """
      {
        "code"         : "$graphContent",
        ${"\"mermaid\""}      : "{\n  \"theme\": \"default\"\n}",
        "updateEditor" : false,
        "autoSync"     : true,
        "updateDiagram": false
      }
    """.trimIndent()
    val contentBytes = result.toByteArray(Charsets.UTF_8)
    // Maximum compression keeps the link as short as possible.
    val deflater = Deflater(Deflater.BEST_COMPRESSION)
    val deflated = try {
      ByteArrayOutputStream().use { output ->
        DeflaterOutputStream(output, deflater).use { compression ->
          compression.write(contentBytes)
          // finish() must run before toByteArray(), otherwise buffered compressed data would still
          // be missing from the output.
          compression.finish()
          output.toByteArray()
        }
      }
    } finally {
      // A Deflater passed in by the caller is not ended when the stream closes, so its native
      // memory is released here, even on failure.
      deflater.end()
    }
    // The URL-safe Base64 alphabet avoids '+' and '/' in the fragment; padding is kept.
    return "https://mermaid.live/edit/#pako:${Base64.getUrlEncoder().encodeToString(deflated)}"
  }
}
