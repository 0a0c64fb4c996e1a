/*
 * Turns a diagram builder's nodes and edges into PlantUML source text, and can turn that text into
 * a plantuml.com link. The exporter is a singleton whose Appendable extension overrides are called
 * by the base exporter. The header stores the padding width for node ids and writes the opening
 * lines. Node containers and edges are appended next, and both refer to nodes through
 * appendNodeId, so edges name the same ids the nodes declare. The header must therefore run before
 * any id is written. The layout, per-label and point overrides throw
 * UnsupportedOperationException, so output only comes through the container and edge methods.
 */
package com.intellij.uml.export

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramNoteNode
import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.diagram.components.DiagramNodeContainer
import com.intellij.diagram.util.DiagramExportService
import com.intellij.openapi.graph.GraphLayoutOrientation
import com.intellij.openapi.graph.geom.YPoint
import com.intellij.openapi.graph.services.GraphEdgeRealizerService
import com.intellij.openapi.graph.services.GraphLayoutService
import com.intellij.openapi.graph.view.Arrow
import com.intellij.openapi.graph.view.EdgeLabel
import com.intellij.openapi.graph.view.LineType
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.ColorUtil
import com.intellij.ui.SimpleColoredComponent
import com.intellij.uml.core.renderers.UmlNoteContainer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.CompletableFuture
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import kotlin.properties.Delegates

/**
 * Utility for rendering diagrams into PlantUML format.
 *
 * See the documentation for [BaseDiagramExporter]
 */
object PlantumlExporter : BaseDiagramExporter(*arrayOf(DiagramExportService.OutputFormat.PLANTUML)) {
  /**
   * Width to which every node id is left-padded. Delegates.notNull makes any read before
   * appendGraphHeader assigns it throw IllegalStateException. Because the object is a singleton,
   * the value from the last header stays in place for the next export.
   */
  private var myMaxNodeIdLength: Int by Delegates.notNull()

  /**
   * Characters allowed in a UML title besides letters and digits; with them, a generic title such
   * as "Map<K, V>" still counts as a plain name.
   */
  private val ALLOWED_NAME_CHARS = setOf(
    '_', ' ', '<', '>', ',', '?',
  )

  /**
   * The text is already complete, so it is wrapped in a future that has already finished.
   */
  override fun formatOutput(builder: DiagramBuilder, result: String): CompletableFuture<String> {
    return CompletableFuture.completedFuture(result)
  }

  /**
   * Replaces all double quotes with PlantUML's unicode escape for the quote character.
   */
  override fun String.escapeQuotes(): String =
    replace("\"", "<U+0022>")

  /**
   * Replaces each real line break with a backslash followed by n, so a label or note stays on one
   * output line.
   */
  private fun escapeNewLines(string: String): String =
    string.replace("\n", "\\n")

  override fun Appendable.appendGraphHeader(): Appendable {
    // Must run before any node id is appended, because appendNodeId pads to this width; a
    // diagram with no nodes gets width 0.
    myMaxNodeIdLength = builder.nodeObjects.maxOfOrNull { node -> renderNodeId(node).length } ?: 0

    appendLine("@startuml")
    appendLine()
    appendLine("!theme plain")

    // If no line-type rule matches, appendEdgePaintingMode writes an empty string, which leaves a
    // blank line here.
    appendLayoutOrientation().appendLine()
    appendEdgePaintingMode().appendLine()
    appendLine()
    return this
  }

  override fun Appendable.appendGraphFooter(): Appendable {
    appendLine("@enduml")
    return this
  }


  /**
   * Pads on the right through String.format, so with width 8 the id "Foo" becomes "Foo" followed
   * by five spaces; this lines up the columns of edge lines.
   */
  override fun Appendable.appendNodeId(node: DiagramNode<*>): Appendable {
    val id = renderNodeId(node)
    val line = java.lang.String.format("%-" + myMaxNodeIdLength + "s", id)
    append(line)
    return this
  }

  /**
   * For UML, a title made only of letters, digits and ALLOWED_NAME_CHARS becomes the id, cut
   * before its first '<', so "List<T>" gives "List". Flowcharts allow only letters, digits and
   * underscores. An empty or non-matching title falls back to the index-based id.
   */
  private fun renderNodeId(node: DiagramNode<*>): String =
    when (diagramType) {
      DiagramType.UML -> {
        (node.presentableTitle?.toString() ?: "").let { title ->
          if (title.isNotEmpty() && title.all { it.isLetterOrDigit() || it in ALLOWED_NAME_CHARS }) {
            title.substringBefore('<')
          }
          else {
            renderNodeIdVerbatim(node)
          }
        }
      }
      DiagramType.FLOWCHART -> {
        (node.presentableTitle?.toString() ?: "").let { title ->
          if (title.isNotEmpty() && title.all { it.isLetterOrDigit() || it == '_' }) {
            title
          }
          else {
            renderNodeIdVerbatim(node)
          }
        }
      }
    }

  /**
   * Uses the same tests as renderNodeId, so the two stay paired. When the title qualifies, the
   * declared name is the full title and PlantUML links it to the shorter id. Otherwise the node is
   * declared as, say, node3 as "title", so edges that use node3 reach it.
   */
  private fun renderNodeName(node: DiagramNode<*>): String =
    when (diagramType) {
      DiagramType.UML -> {
        (node.presentableTitle?.toString() ?: "").let { title ->
          if (title.isNotEmpty() && title.all { it.isLetterOrDigit() || it in ALLOWED_NAME_CHARS }) {
            title
          }
          else {
            "${renderNodeIdVerbatim(node)} as \"$title\""
          }
        }
      }
      DiagramType.FLOWCHART -> {
        (node.presentableTitle?.toString() ?: "").let { title ->
          if (title.isNotEmpty() && title.all { it.isLetterOrDigit() || it == '_' }) {
            title
          }
          else {
            "${renderNodeIdVerbatim(node)} as \"$title\""
          }
        }
      }
    }

  /**
   * Needs an entry in node2Index for the node, otherwise the !! throws. The prefix keeps a note
   * and another node with the same index apart.
   */
  private fun renderNodeIdVerbatim(node: DiagramNode<*>): String =
    if (node is DiagramNoteNode<*>) {
      "note${node2Index[node]!!}"
    }
    else {
      "node${node2Index[node]!!}"
    }


  override fun Appendable.appendNodeLayout(node: DiagramNode<out Any?>): Appendable =
    throw UnsupportedOperationException()

  override fun Appendable.appendNodeFromRenderedContainer(
    node: DiagramNode<out Any?>,
    appendContainer: (Appendable) -> Appendable,
  ): Appendable {
    // Writes only what the callback appends to this receiver; nothing is added around it.
    appendContainer(this)
    return this
  }

  override fun Appendable.appendNoteLikeContainer(
    node: DiagramNode<out Any?>,
    noteContainer: UmlNoteContainer,
  ): Appendable {
    // The steps run in order: strip HTML, wrap at 80, escape quotes, escape newlines. Because
    // newlines are escaped last, any line breaks left by the earlier steps also become the
    // two-character sequence.
    val text = noteContainer.noteNode.noteText.let(::removeHtmlTags)
      .let { wrapLinesAt(it, 80) }
      .let { it.escapeQuotes() }
      .let(::escapeNewLines)

    // Produces a line of the form note "text" as, followed by the padded note id.
    return this + "note \"" + text + "\" as " + { appendNodeId(node) } + "\n"
  }

  override fun Appendable.appendLabelWithIconLikeContainer(
    node: DiagramNode<out Any?>,
    labelWithIconContainer: SimpleColoredComponent,
  ): Appendable {
    // Strips any << and >> from the icon text and wraps it again, so "<<enum>>" becomes " << enum
    // >>"; a null icon text adds nothing.
    val noteText = node.iconAsText?.toString().let {
      if (it != null) {
        val guillemets = it.replace("<<", "").replace(">>", "")
        " << $guillemets >>"
      }
      else {
        ""
      }
    }

    return this + "rectangle " + renderNodeName(node) + noteText + "\n"
  }

  /**
   * Renders a class-like node together with its items.
   * The items are obtained through the element manager of the diagram provider
   * according to the current content settings of the diagram.
   */
  override fun Appendable.appendUmlLikeContainer(
    node: DiagramNode<out Any?>,
    umlNodeContainer: DiagramNodeContainer,
  ): Appendable {
    // Cast so that the manager can be handed, together with the untyped element, to the
    // item-rendering closure.
    @Suppress("UNCHECKED_CAST")
    val elementManager = builder.provider.getElementManager() as DiagramElementManager<Any>

    val element = node.getIdentifyingElement()

    val items = DiagramElementManager.getNodeItemsAccordingToCurrentContentSettings(element, builder).toList()

    // the stereotype label shown in << >> after the node name
    val noteText = node.iconAsText?.toString().let {
      if (it != null) {
        val guillemets = it.replace("<<", "").replace(">>", "")
        " << $guillemets >>"
      }
      else {
        ""
      }
    }

    // the PlantUML element kind is guessed from the stereotype text
    val type = when {
      // The checks run top to bottom and the first match wins, so " << abstract interface >> "
      // gives "abstract". They match substrings, so any stereotype containing "data" is written as
      // entity.
      noteText.contains("annotation", ignoreCase = true) -> "annotation"
      noteText.contains("abstract", ignoreCase = true) -> "abstract"
      noteText.contains("interface", ignoreCase = true) -> "interface"
      noteText.contains("enumeration", ignoreCase = true) -> "enum"
      noteText.contains("data", ignoreCase = true) -> "entity"
      noteText.contains("record", ignoreCase = true) -> "entity"
      noteText.contains("entity", ignoreCase = true) -> "entity"
      else -> "class"
    }

    // Writes the header line as a side effect; the value of the expression is not used.
    this + type + " " + renderNodeName(node) + noteText
    if (items.isNotEmpty()) {
      append(" {").appendLine()
      // Each group from split(null) is rendered by the closure, which gets this appendable, the
      // element manager and the element, and groups are separated by newlines inside the braces.
      items
        .split(null)
        .joinTo(this, separator = "\n", transform = PlantumlExporterAppendUmlLikeContainerClosure(this, elementManager, element))
      append("\n}").appendLine()
    }
    else {
      // A node without items is a single line with no body.
      appendLine()
    }

    return this
  }

  override fun Appendable.appendEdgeLayout(edge: DiagramEdge<*>): Appendable =
    throw UnsupportedOperationException()

  override fun Appendable.appendEdge(edge: DiagramEdge<out Any?>): Appendable {
    val graph = builder.graph
    // The edge must already be in the graph, otherwise the !! throws.
    val realizer = graph.getRealizer(builder.getEdge(edge)!!)
    val relationship = edge.getRelationship()
    // The bottom label is passed as the helper's first argument, so when both labels are present
    // the bottom text comes first.
    val centerText = buildString { appendEdgeLabel(relationship.bottomCenterLabel, relationship.upperCenterLabel) }
    // A non-blank centre text is already quoted by the helper, so this gives, for example, :
    // "uses".
    val centerLabel = if (centerText.isBlank()) "" else ": $centerText"
    // source id, source label, source arrow, line style, target arrow, target label, target id, center label
    appendNodeId(edge.source).append(" ")
    appendEdgeLabel(relationship.bottomSourceLabel, relationship.upperSourceLabel).append(" ")
    appendEdgeArrowType(realizer.sourceArrow, HLevel.SOURCE)
    append("-")
    appendEdgeLineStyle(edge)
    append("-")
    appendEdgeArrowType(realizer.targetArrow, HLevel.TARGET).append(" ")
    appendEdgeLabel(relationship.bottomTargetLabel, relationship.upperTargetLabel).append(" ")
    appendNodeId(edge.target).append(" ")
    append(centerLabel)
    appendLine()
    return this
  }

  override fun Appendable.appendEdgePaintingMode(): Appendable {
    val settings = builder.presentationModel.settings
    // The first match wins, so a layouter that implies orthogonal routing overrides any polyline
    // edge realizer.
    append(when {
      GraphLayoutService.getInstance().doesImplyOrthogonalEdgeRouting(settings.currentLayouter) -> "skinparam linetype ortho"
      settings.currentEdgeRealizerProvider == GraphEdgeRealizerService.getInstance().straightPolylineEdgeRealizerProvider -> "skinparam linetype polyline"
      settings.currentEdgeRealizerProvider == GraphEdgeRealizerService.getInstance().smoothedPolylineEdgeRealizerProvider -> "skinparam linetype polyline"
      else -> ""
    })
    return this
  }

  private fun Appendable.appendLayoutOrientation(): Appendable {
    // The reversed orientations are written the same as the forward ones, so bottom-to-top and
    // right-to-left output loses the reversal.
    append(
      when (builder.presentationModel.settings.currentLayoutOrientation) {
        GraphLayoutOrientation.TOP_TO_BOTTOM,
        GraphLayoutOrientation.BOTTOM_TO_TOP -> "top to bottom direction"
        GraphLayoutOrientation.LEFT_TO_RIGHT,
        GraphLayoutOrientation.RIGHT_TO_LEFT -> "left to right direction"
      })
    return this
  }

  override fun Appendable.appendEdgeLineColor(edge: DiagramEdge<*>): Appendable {
    // ColorUtil.toHtmlColor gives a hex form such as #808080, which goes inside the bracketed line
    // style.
    append(ColorUtil.toHtmlColor(resolveEdgeColor(edge)))
    return this
  }

  override fun Appendable.appendEdgeLineStyle(edge: DiagramEdge<*>): Appendable {
    val graph = builder.graph
    val line = builder.getEdge(edge)
    val realizer = graph.getRealizer(line)
    // dash-dotted lines are rendered as dashed
    val renderedLineStyle = when (realizer.lineType.lineStyle) {
      // Any other style constant makes error() throw IllegalStateException and stops the export.
      LineType.LINE_STYLE -> "plain"
      LineType.DASHED_STYLE -> "dashed"
      LineType.DASHED_DOTTED_STYLE -> "dashed"
      LineType.DOTTED_STYLE -> "dotted"
      else -> error("Unknown line style ${realizer.lineType.lineStyle}")
    }
    // Writes the part between the two dashes of an edge, for example [#808080,dotted].
    append("[").appendEdgeLineColor(edge).append(",").append(renderedLineStyle).append("]")
    return this
  }

  private fun Appendable.appendEdgeLabel(
    upper: DiagramRelationshipInfo.Label?,
    bottom: DiagramRelationshipInfo.Label?,
  ): Appendable {
    // Each part has its newlines escaped before joining, so upper "1" and bottom "many" give
    // 1\nmany. Tags are removed before XML entities are decoded, so "&lt;b&gt;" survives as
    // literal <b>. Quotes are escaped after decoding, so &quot; also becomes <U+0022>. A blank
    // result is written as nothing, not as "".
    val text = (upper?.text?.let { escapeNewLines(it) } to bottom?.text?.let { escapeNewLines(it) })
      .let { (a, b) ->
        when {
          !a.isNullOrBlank() && !b.isNullOrBlank() -> "$a\\n$b"
          !a.isNullOrBlank() -> a.orEmpty()
          else -> b.orEmpty()
        }
      }
      .let(::removeHtmlTags)
      .let(StringUtil::unescapeXmlEntities)
      .let { it.escapeQuotes() }
      .let { if (it.isBlank()) "" else """"$it"""" }
    append(text)
    return this
  }

  override fun Appendable.appendEdgeLabel(
    label: DiagramRelationshipInfo.Label?,
    graphLabel: EdgeLabel?,
    edge: DiagramEdge<*>,
    labelInd: Int,
    vLevel: VLevel,
    hLevel: HLevel,
  ): Appendable =
    throw UnsupportedOperationException()

  override fun Appendable.appendEdgeArrowType(arrow: Arrow, hLevel: HLevel): Appendable {
    val atSource = hLevel == HLevel.SOURCE
    val renderedArrowType = when (arrow.type) {
      Arrow.NONE_TYPE -> ""
      // Direction-bearing heads are mirrored by end: the standard arrow is "<" at the source and
      // ">" at the target.
      Arrow.STANDARD_TYPE -> if (atSource) "<" else ">"
      Arrow.SHORT_TYPE, Arrow.PLAIN_TYPE, Arrow.CONCAVE_TYPE, Arrow.CONVEX_TYPE -> if (atSource) "<" else ">"
      // Dash, skewed dash, T-shape and crow's-foot-one heads add nothing at the source and two
      // backslashes at the target.
      Arrow.DASH_TYPE -> if (atSource) "" else "\\\\"
      Arrow.SKEWED_DASH_TYPE -> if (atSource) "" else "\\\\"
      Arrow.CIRCLE_TYPE -> "@"
      Arrow.TRANSPARENT_CIRCLE_TYPE -> "0"
      Arrow.DIAMOND_TYPE -> "*"
      Arrow.WHITE_DIAMOND_TYPE -> "o"
      Arrow.T_SHAPE_TYPE -> if (atSource) "" else "\\\\"
      // A delta is "^" at both ends in UML diagrams and a doubled angle in flowcharts.
      Arrow.DELTA_TYPE -> when (diagramType) {
        DiagramType.UML -> "^"
        DiagramType.FLOWCHART -> if (atSource) "<<" else ">>"
      }
      Arrow.WHITE_DELTA_TYPE -> "^"
      // Custom arrows are chosen by name; unknown names fall back to a plain angle.
      Arrow.CUSTOM_TYPE -> when (arrow.customName) {
        "InnerClassArrow" -> "+"
        "AngleArrow" -> if (atSource) "<" else ">"
        "DeltaSmallArrow" -> when (diagramType) {
          DiagramType.UML -> if (atSource) "<" else ">"
          DiagramType.FLOWCHART -> if (atSource) "<<" else ">>"
        }
        "MyWhiteArrow" -> "^"
        else -> if (atSource) "<" else ">"
      }
      Arrow.CROWS_FOOT_ONE_MANDATORY_TYPE -> "||"
      // Crow's-foot glyphs are written as mirror images, so many-mandatory is "}|" at the source
      // and "|{" at the target.
      Arrow.CROWS_FOOT_MANY_MANDATORY_TYPE -> if (atSource) "}|" else "|{"
      Arrow.CROWS_FOOT_ONE_OPTIONAL_TYPE -> if (atSource) "|o" else "o|"
      Arrow.CROWS_FOOT_MANY_OPTIONAL_TYPE -> if (atSource) "}o" else "o{"
      Arrow.CROWS_FOOT_ONE_TYPE -> if (atSource) "" else "\\\\"
      Arrow.CROWS_FOOT_MANY_TYPE -> if (atSource) "}" else "{"
      Arrow.CROWS_FOOT_OPTIONAL_TYPE -> "0"
      else -> if (atSource) "<" else ">"
    }
    append(renderedArrowType)
    return this
  }

  override fun Appendable.appendYPoint(point: YPoint, extraAttributes: String): Appendable =
    throw UnsupportedOperationException()

  override fun generateUrl(renderedGraph: ByteArrayInputStream): String {
    // Hands the rendered stream to the nested generator.
    return UrlGenerator.generateUrl(renderedGraph)
  }

  /**
   * Builds a plantuml.com URL from PlantUML source:
   * the source is raw-deflated and then encoded with PlantUML's base64 variant.
   */
  object UrlGenerator {
    fun generateUrl(plantUmlCode: ByteArrayInputStream): String {
      val urlPart = ByteArrayOutputStream().use { byteArrayOutputStream ->
        val deflater = Deflater(Deflater.BEST_COMPRESSION, true)
        DeflaterOutputStream(byteArrayOutputStream, deflater).use { deflaterOutputStream ->
          plantUmlCode.transferTo(deflaterOutputStream)
          // finish() flushes all compressed bytes before the buffer is read below.
          deflaterOutputStream.finish()
        }
        // DeflaterOutputStream does not end a deflater it was given, so the native memory is
        // released here.
        deflater.end()

        byteArrayOutputStream.toByteArray().let(::encode64)
      }
      val UMLA_PLANT_COM_URL = "https://plantuml.com/plantuml/umla/"
      return UMLA_PLANT_COM_URL + urlPart
    }

    /**
     * Encodes three bytes at a time with no '=' padding; a short last chunk is filled with zeros.
     * For example, 4 bytes give two chunks and 8 characters; the initial capacity (4*4+2)/3 = 6
     * just grows.
     */
    private fun encode64(data: ByteArray) =
      data.asSequence()
        .chunked(3)
        .fold(StringBuilder((data.size * 4 + 2) / 3)) { sb, chunk ->
          val b1 = chunk[0].toInt() and 0xff
          val b2 = if (chunk.size > 1) chunk[1].toInt() and 0xff else 0
          val b3 = if (chunk.size > 2) chunk[2].toInt() and 0xff else 0
          append3bytes(sb, b1, b2, b3)
        }.toString()

    /**
     * @param b value between 0 and 63
     */
    private fun encode6bit(b: Byte): Char {
      // Maps 0–9 to digits, 10–35 to A–Z, 36–61 to a–z, 62 to '-' and 63 to '_'; for example, 37
      // gives 27, then 1, then 'b'.
      require(b in 0..63)
      var b = b.toInt()
      if (b < 10)
        return ('0'.code + b).toChar()
      b -= 10
      if (b < 26)
        return ('A'.code + b).toChar()
      b -= 26
      if (b < 26)
        return ('a'.code + b).toChar()
      b -= 26
      if (b == 0)
        return '-'
      require(b == 1)
      return '_'
    }

    private fun append3bytes(sb: StringBuilder, b1: Int, b2: Int, b3: Int): StringBuilder {
      val c1 = b1 shr 2
      // Infix operators bind left to right, so this is ((b1 and 3) shl 4) or (b2 shr 4): the low 2
      // bits of b1 followed by the high 4 bits of b2.
      val c2 = b1 and 0x3 shl 4 or (b2 shr 4)
      val c3 = b2 and 0xf shl 2 or (b3 shr 6)
      val c4 = b3 and 0x3f
      // For bytes FF 00 00 the values are 63, 48, 0, 0, written as "_m00".
      sb.append(OUR_ENCODE_MAP[c1 and 0x3f])
      sb.append(OUR_ENCODE_MAP[c2 and 0x3f])
      sb.append(OUR_ENCODE_MAP[c3 and 0x3f])
      sb.append(OUR_ENCODE_MAP[c4 and 0x3f])
      return sb
    }

    /**
     * Built once when the object is initialised, so each lookup in append3bytes is a plain array
     * index.
     */
    private val OUR_ENCODE_MAP = CharArray(64) { i -> encode6bit(i.toByte()) }
  }
}
