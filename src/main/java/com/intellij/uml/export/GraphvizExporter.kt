/*
 * Writes a diagram as Graphviz DOT text, with an option to carry the on-screen layout as fixed
 * positions. The base exporter drives the order: header first, then node and edge lines, then the
 * footer. Each node line picks a shape from its container kind: note, labelled box or UML record.
 * Each edge line maps the drawn line style, arrows and labels to DOT attributes. The header stores
 * the widest node id in shared state, and every later id is padded to that width, so the header
 * has to be written before any node or edge.
 */
package com.intellij.uml.export

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramNoteNode
import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.DiagramRelationshipInfo.Label
import com.intellij.diagram.components.DiagramNodeContainer
import com.intellij.diagram.util.DiagramExportService.OutputFormat
import com.intellij.openapi.graph.geom.YPoint
import com.intellij.openapi.graph.services.GraphEdgeRealizerService
import com.intellij.openapi.graph.view.Arrow
import com.intellij.openapi.graph.view.EdgeLabel
import com.intellij.openapi.graph.view.LineType
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.ColorUtil
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleColoredText
import com.intellij.uml.core.renderers.UmlNoteContainer
import com.intellij.util.io.URLUtil
import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.concurrent.CompletableFuture
import kotlin.properties.Delegates

/**
 * A singleton, so myMaxNodeIdLength and the format requested from the base class belong to
 * whichever export ran last.
 */
object GraphvizExporter : BaseDiagramExporter(OutputFormat.GRAPHVIZ_DOT, OutputFormat.GRAPHVIZ_DOT_WITH_POSITIONS) {
  /**
   * Holds the padding width that appendGraphHeader computes; it stays unset until the first header
   * of an export is written.
   */
  private var myMaxNodeIdLength by Delegates.notNull<Int>()

  /**
   * Only the "with positions" format adds pos attributes to nodes and edges; plain DOT leaves
   * layout to Graphviz.
   */
  private val doIncludeLayoutInfo: Boolean
    get() = requestedFormat == OutputFormat.GRAPHVIZ_DOT_WITH_POSITIONS

  /**
   * DOT is already the final text, so the result is handed back as an already-completed future,
   * with no rendering step.
   */
  override fun formatOutput(builder: DiagramBuilder, result: String): CompletableFuture<String> {
    return CompletableFuture.completedFuture(result)
  }

  override fun Appendable.appendGraphHeader(): Appendable {
    // Must run before any appendNodeId, since the notNull delegate throws until it is set. A
    // diagram with no nodes gets width 0. Ids are padded to this width so that edge and node lines
    // line up in columns; for example, ids of lengths 3 and 9 are both written 9 wide.
    myMaxNodeIdLength = builder.nodeObjects.maxOfOrNull { it.renderNodeId().length } ?: 0

    // The title falls back from the editor title to the refined presentable name; if both are
    // null, the !! throws before anything is written.
    val provider = builder.provider as DiagramProvider<Any>
    val diagramTitle = (provider.elementManager.getEditorTitle(builder.dataModel.originalElement, emptyList())
                        ?: provider.getRefinedPresentableName(builder.dataModel.originalElement, emptyList()))!!

    // Writes the title as the graph name inside quotes, so spaces or other symbols in it still
    // give valid DOT.
    append("digraph \"").append(escapeQuotes(diagramTitle)).append("\" {").append('\n').append('\n')
    appendEdgePaintingMode().append('\n')
    append("fontname = \"Inconsolata\";").append('\n').append('\n')
    append("node [colorscheme = ylgnbu4];").append('\n')
    // dir = both makes Graphviz draw arrowtail as well as arrowhead, and appendEdge sets both on
    // every edge.
    append("edge [colorscheme = dark28, dir = both];").append('\n').append('\n')

    return this
  }

  override fun Appendable.appendGraphFooter(): Appendable {
    append('\n')
    append("}").append('\n')

    return this
  }

  override fun Appendable.appendNodeId(node: DiagramNode<*>): Appendable {
    // Pads on the right only, so quoted and bare ids keep their text and just gain trailing
    // spaces.
    val nodeId = node.renderNodeId().padEnd(myMaxNodeIdLength)
    append(nodeId)

    return this
  }

  /**
   * Builds the DOT id for a node. Nodes and edges both call it, so an edge reaches its endpoints
   * only while they render to the same string.
   */
  private fun DiagramNode<*>.renderNodeId(): String {
    if (this is DiagramNoteNode) {
      // A note borrows the id of the node it annotates with the quotes removed. A note on "My
      // Class" becomes "Note for My Class", quoted as a single id.
      return "\"Note for ${this.identifyingElement.renderNodeId().removeSurrounding("\"")}\""
    }
    val nodeTitle = this.presentableTitle?.toString() ?: ""
    // A title made only of letters, digits and underscores stays bare, so Foo_1 is written as is.
    // Anything else, including an empty title, is quoted: List<T> becomes "List<T>".
    return if (nodeTitle.isNotEmpty() && nodeTitle.all { it.isLetterOrDigit() || it == '_' }) {
      nodeTitle
    } else {
      "\"${escapeQuotes(nodeTitle)}\""
    }
  }

  override fun Appendable.appendNodeLayout(node: DiagramNode<*>): Appendable {
    val graph = builder.graph
    val nodeRealizer = graph.getRealizer(builder.getNode(node)!!)
    val graphBoundingBox = builder.graph.boundingBox

    if (doIncludeLayoutInfo) {
      // Coordinates are divided by 72, and y is measured down from the bounding-box height so that
      // y grows upward. With x = 144, y = 100 and a height of 500, this gives pos =
      // "2.000,5.556!".
      val posX = String.format(Locale.US, "%.3f", nodeRealizer.x / 72)
      val posY = String.format(Locale.US, "%.3f", (graphBoundingBox.height - nodeRealizer.y) / 72)
      // The trailing "!" marks the position as fixed. Padding to 25 characters keeps the
      // attributes after it in a column.
      append("pos = \"$posX,$posY!\"".padEnd(25)).append(", ")
    }

    return this
  }

  override fun Appendable.appendNodeFromRenderedContainer(node: DiagramNode<*>, appendContainer: Appendable.() -> Appendable): Appendable {
    // Gives the line the shape "id [attributes];" and lets the container callback write the
    // bracketed part.
    appendNodeId(node).append(" ")
    appendContainer()
    append(";\n")

    return this
  }

  override fun Appendable.appendNoteLikeContainer(node: DiagramNode<*>, noteContainer: UmlNoteContainer): Appendable {
    val noteText = noteContainer.getNoteNode().noteText
    // HTML tags are removed and a newline is added at the end. Every newline then becomes \l,
    // which left-justifies each line of the note, including the last one.
    val escapedAndWrappedText = escapeNewLines(
      escapeQuotes((StringUtil.removeHtmlTags(noteText) + "\n").wrapLinesAt(80)),
      HLevel.SOURCE
    )

    // appendNodeLayout writes into this same Appendable inside also, so the pos attribute lands
    // between the shape and the label.
    return this.append("[shape = note  , fontname = \"Arial\", ")
      .also { appendNodeLayout(node) }
      .append("label = \"")
      .append(escapedAndWrappedText)
      .append("\"]")
  }

  override fun Appendable.appendLabelWithIconLikeContainer(node: DiagramNode<*>, labelWithIconContainer: SimpleColoredComponent): Appendable {
    // The text of the colored component becomes the label, and its newlines become \n, which
    // centres each line.
    val escapedText = escapeNewLines(
      escapeQuotes(labelWithIconContainer.toString()),
      HLevel.CENTER
    )

    return this.append("[shape = box   , ")
      .also { appendNodeLayout(node) }
      .append("label = \"").append(escapedText).append("\"]")
  }

  override fun Appendable.appendUmlLikeContainer(node: DiagramNode<*>, umlNodeContainer: DiagramNodeContainer): Appendable {
    append("[shape = record, ")
    appendNodeLayout(node)
    // Inside a record label, braces switch the fields to vertical stacking, so the title sits
    // above the item groups.
    append("label = \"{ ")

    // Icon and title
    val iconText = node.iconAsText.renderUmlNodeItemComponent()
    // The icon text gets a line of its own above the title only when there is some, so no blank
    // line appears without an icon.
    append(if (iconText.isNotEmpty()) "$iconText\\n" else "")
    append(node.presentableTitle.renderUmlNodeItemComponent())
    append(" | ")

    // Node items
    appendUmlNodeItems(node)
    append(" }\"")
    append("]")

    return this
  }

  private fun Appendable.appendUmlNodeItems(node: DiagramNode<*>): Appendable {
    val elementManager = builder.provider.elementManager as DiagramElementManager<Any>
    val element = node.identifyingElement
    // The items come from the diagram's current content settings, so hidden members are left out
    // of the record.
    val items = DiagramElementManager.getNodeItemsAccordingToCurrentContentSettings(element, builder)
    // Each group is written straight into this Appendable; the separator comes from joinTo
    items.toList().split(null).joinTo(this, "|") { group ->
      group.forEach { appendUmlNodeItem(elementManager, element, it).append("\\l") }
      ""
    }

    return this
  }

  /**
   * Writes an item as "icon name : type". Each part goes through record escaping, and a missing
   * part becomes an empty string.
   */
  override fun Appendable.appendUmlNodeItem(elementManager: DiagramElementManager<Any>, element: Any?, item: Any?): Appendable {
    val iconText = elementManager.getItemIconAsText(element, item, builder).renderUmlNodeItemComponent()
    val itemText = elementManager.getItemName(element, item, builder).renderUmlNodeItemComponent()
    val itemType = elementManager.getItemType(element, item, builder).renderUmlNodeItemComponent()

    return append(iconText).append(" ")
      .append(itemText).append(" : ")
      .append(itemType)
  }

  /*
  \n is Centered,
  \r is Right,
  \l is Left
   */
  private fun escapeNewLines(text: String, align: HLevel): String {
    // Graphviz applies the justification mark to the line it ends, so the choice of mark sets the
    // alignment of every line in the text.
    val alignSign = when(align) {
      HLevel.SOURCE -> "\\l"
      HLevel.CENTER -> "\\n"
      HLevel.TARGET -> "\\r"
    }
    return text.replace("\n", alignSign)
  }

  /**
   * Backslash-escapes the characters that have meaning in record labels: angle brackets mark
   * ports, braces change direction and | separates fields. A null input yields an empty string.
   */
  private fun SimpleColoredText?.renderUmlNodeItemComponent(): String {
    return this?.toString()
      ?.replace("<", "\\<")
      ?.replace(">", "\\>")
      ?.replace("{", "\\{")
      ?.replace("}", "\\}")
      ?.replace("|", "\\|")
    ?:
    ""
  }

  override fun Appendable.appendEdgeLayout(edge: DiagramEdge<*>): Appendable {
    val graph = builder.graph
    val edgeRealizer = graph.getRealizer(builder.getEdge(edge)!!)
    if (doIncludeLayoutInfo) {
      // Builds the edge pos value as "e,end s,start" followed by the realizer's bend points. Every
      // point goes through appendYPoint, so all of them use the same scale and y flip as nodes.
      val posAttribute = buildString {
        append("e,")
        // The StringBuilder is the receiver here, so appendYPoint writes into posAttribute and not
        // into the exported text.
        appendYPoint(builder.graph.getTargetPointAbs(builder.getEdge(edge)!!)).append(" ")
        append("s,")
        appendYPoint(builder.graph.getSourcePointAbs(builder.getEdge(edge)!!)).append(" ")
        (0 until edgeRealizer.pointCount())
          .map { edgeRealizer.getPoint(it) }
          .joinTo(this, " ") { appendYPoint(it); "" }
      }

      append("pos = \"")
      append(posAttribute)
      append("\", ")
    }

    return this
  }

  override fun Appendable.appendEdge(edge: DiagramEdge<*>): Appendable {
    val graph = builder.graph
    val edgeRealizer = graph.getRealizer(builder.getEdge(edge)!!)
    // The colour is written as a quoted HTML hex string from resolveEdgeColor. appendEdgeLineColor
    // is never used for this.
    val edgeColor = "\"${ColorUtil.toHtmlColor(resolveEdgeColor(edge))}\""
    val edgeRelationship = edge.relationship;

    // a -> b [color = ..., style = ..., arrowtail = ..., arrowhead = ..., taillabel = "...", label = "...", headlabel = "..."]
    appendNodeId(edge.source).append(" -> ").appendNodeId(edge.target).append(" ")
      .append("[color = ").append(edgeColor).append(", ")
      .append("style = ").appendEdgeLineStyle(edge).append(", ")
      .append("arrowtail = ").appendEdgeArrowType(edgeRealizer.sourceArrow, HLevel.SOURCE).append(", ")
      .append("arrowhead = ").appendEdgeArrowType(edgeRealizer.targetArrow, HLevel.TARGET).append(", ")
      .append("taillabel = \"").appendEdgeLabel(edgeRelationship.bottomSourceLabel, edgeRelationship.upperSourceLabel).append("\", ")
      .append("label = \"").appendEdgeLabel(edgeRelationship.bottomCenterLabel, edgeRelationship.upperCenterLabel).append("\", ")
      .append("headlabel = \"").appendEdgeLabel(edgeRelationship.bottomTargetLabel, edgeRelationship.upperTargetLabel).append("\"]")
    append(";")
    append('\n')

    return this
  }

  override fun Appendable.appendEdgePaintingMode(): Appendable {
    // Compares the current realizer provider against each instance from the service. Curved and
    // spline styles map to Graphviz spline modes, polylines map to ortho, and any other provider
    // yields an empty value.
    val curveStyle = when (val edgeProvider = builder.presentationModel.settings.currentEdgeRealizerProvider) {
                       GraphEdgeRealizerService.getInstance().arcEdgeRealizerProvider -> "curved"
                       GraphEdgeRealizerService.getInstance().bezierEdgeRealizerProvider -> "spline"
                       GraphEdgeRealizerService.getInstance().splineEdgeRealizerProvider -> "spline"
                       GraphEdgeRealizerService.getInstance().quadCurveEdgeRealizerProvider -> "spline"
                       GraphEdgeRealizerService.getInstance().straightPolylineEdgeRealizerProvider -> "ortho"
                       GraphEdgeRealizerService.getInstance().smoothedPolylineEdgeRealizerProvider -> "ortho"
                       else -> ""
                     }
    append("splines  = $curveStyle;")
    return this
  }

  override fun Appendable.appendEdgeLineColor(edge: DiagramEdge<*>): Appendable {
    throw UnsupportedOperationException()
  }

  override fun Appendable.appendEdgeLineStyle(edge: DiagramEdge<*>): Appendable {
    val edgeRealizer = builder.graph.getRealizer(builder.getEdge(edge))
    // "solid " carries a trailing space so that all three words are six characters wide. Dash-dot
    // becomes dashed, and any other style throws.
    val lineStyle = when (edgeRealizer.lineType.lineStyle) {
      LineType.LINE_STYLE -> "solid "
      LineType.DASHED_STYLE -> "dashed"
      LineType.DOTTED_STYLE -> "dotted"
      LineType.DASHED_DOTTED_STYLE -> "dashed"
      else -> throw IllegalStateException("Unknown line style " + edgeRealizer.lineType.lineStyle)
    }
    append(lineStyle)

    return this
  }

  override fun Appendable.appendEdgeLabel(
    label: Label?,
    graphLabel: EdgeLabel?,
    edge: DiagramEdge<*>,
    labelInd: Int,
    vLevel: VLevel,
    hLevel: HLevel
  ): Appendable {
    throw UnsupportedOperationException()
  }
  private fun Appendable.appendEdgeLabel(upper: Label?, bottom: Label?): Appendable {
    val upperText = upper?.text?.let { escapeNewLines(it, HLevel.CENTER) }
    val bottomText = bottom?.text?.let { escapeNewLines(it, HLevel.CENTER) }
    // Both non-blank texts are joined with a centred line break; otherwise whichever is non-blank
    // is used. When both are blank, bottomText is used, even if it is null.
    val text = when {
      upperText.isNullOrBlank().not() && bottomText.isNullOrBlank().not() -> "$upperText\\n$bottomText"
      upperText.isNullOrBlank().not() -> upperText
      else -> bottomText
    }
    // HTML tags are removed before quote escaping, and a null text gives an empty label rather
    // than the word "null".
    append(escapeQuotes(text?.let { StringUtil.removeHtmlTags(text) }.orEmpty()))

    return this
  }

  override fun Appendable.appendEdgeArrowType(arrow: Arrow, hLevel: HLevel): Appendable {
    // Every name is padded to eight characters so the arrow attributes line up. Arrow types with
    // no DOT counterpart share the nearest shape; for example, every crow's-foot variant becomes
    // crow.
    val arrowType: String = when (arrow.type) {
      Arrow.NONE_TYPE -> "none    "
      Arrow.STANDARD_TYPE -> "normal  "
      Arrow.DELTA_TYPE -> "normal  "
      Arrow.WHITE_DELTA_TYPE -> "onormal "
      Arrow.DIAMOND_TYPE -> "diamond "
      Arrow.WHITE_DIAMOND_TYPE -> "odiamond"
      Arrow.SHORT_TYPE -> "vee     "
      Arrow.PLAIN_TYPE -> "vee     "
      Arrow.CONCAVE_TYPE -> "vee     "
      Arrow.CONVEX_TYPE -> "curve   "
      Arrow.CIRCLE_TYPE -> "dot     "
      Arrow.TRANSPARENT_CIRCLE_TYPE -> "odot    "
      Arrow.DASH_TYPE -> "tee     "
      Arrow.SKEWED_DASH_TYPE -> "lvee    "
      Arrow.T_SHAPE_TYPE -> "tee     "
      Arrow.CROWS_FOOT_ONE_MANDATORY_TYPE -> "crow    "
      Arrow.CROWS_FOOT_MANY_MANDATORY_TYPE -> "crow    "
      Arrow.CROWS_FOOT_ONE_OPTIONAL_TYPE -> "crow    "
      Arrow.CROWS_FOOT_MANY_OPTIONAL_TYPE -> "crow    "
      Arrow.CROWS_FOOT_ONE_TYPE -> "crow    "
      Arrow.CROWS_FOOT_MANY_TYPE -> "crow    "
      Arrow.CROWS_FOOT_OPTIONAL_TYPE -> "crow    "
      Arrow.CUSTOM_TYPE -> {
        // Custom arrows are matched by their registered name, and any unknown name falls back to
        // normal.
        when (arrow.getCustomName()) {
          "AngleArrow" -> "vee     "
          "InnerClassArrow" -> "odot    "
          "MyWhiteArrow" -> "onormal "
          "DeltaSmallArrow" -> "normal  "
          else -> "normal  "
        }
      }
      else -> "normal  "
    }

    append(arrowType)

    return this
  }

  override fun Appendable.appendYPoint(point: YPoint, extraAttributes: String): Appendable {
    val graphBoundingBox = builder.graph.boundingBox
    val posX = String.format(Locale.US, "%.3f", point.x / 72)
    // Uses the same conversion as node positions: a point at (72, 500) in a graph 500 high is
    // written as 1.000,0.000.
    val posY = String.format(Locale.US, "%.3f", (graphBoundingBox.height - point.y) / 72)

    append("$posX,$posY")
    return this
  }

  /**
   * Reads the whole stream as UTF-8 and percent-encodes it into the fragment of a web viewer
   * address, so the DOT text is carried in the link itself.
   */
  override fun generateUrl(renderedGraph: ByteArrayInputStream): String {
    return "https://dreampuf.github.io/GraphvizOnline/#" + URLUtil.encodeURIComponent(String(renderedGraph.readAllBytes(), StandardCharsets.UTF_8))
  }
}
