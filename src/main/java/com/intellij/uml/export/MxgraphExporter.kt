/*
 * Writes a laid-out diagram as mxGraph XML, the model format that diagrams.net opens, and can pack
 * that XML into a diagrams.net link. The overridden hooks of BaseDiagramExporter emit a fixed
 * header and footer, one vertex mxCell per node, and one edge mxCell per edge followed by separate
 * label cells. Node cell values and styles depend on the node's rendered container: note, icon
 * label, or a UML member list built as HTML. All positions and sizes come from the realizers in
 * builder's graph, so layout must already be applied and every exported node and edge must have a
 * graph counterpart. Edge styles are built by several appenders in a fixed order, and the last one
 * also closes the style attribute and writes the geometry.
 */
package com.intellij.uml.export

import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramNoteNode
import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.diagram.components.DiagramNodeContainer
import com.intellij.diagram.util.DiagramExportService
import com.intellij.openapi.graph.geom.YPoint
import com.intellij.openapi.graph.services.GraphEdgeRealizerService
import com.intellij.openapi.graph.services.GraphLayoutService
import com.intellij.openapi.graph.view.Arrow
import com.intellij.openapi.graph.view.EdgeLabel
import com.intellij.openapi.graph.view.EdgeRealizer
import com.intellij.openapi.graph.view.LineType
import com.intellij.ui.ColorUtil
import com.intellij.ui.SimpleColoredComponent
import com.intellij.uml.core.renderers.UmlNoteContainer
import com.intellij.util.io.URLUtil

import java.awt.Dimension
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.Locale
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream

import kotlin.math.abs
import kotlin.math.roundToInt

object MxgraphExporter : BaseDiagramExporter(DiagramExportService.OutputFormat.MX_GRAPH) {

    /**
     * Cells "0" and "1" are the fixed root and default layer; every node and edge cell below names
     * parent="1", so this header has to be written before any of them.
     */
    override fun Appendable.appendGraphHeader(): Appendable {
        this
            .append("""<mxGraphModel dx="0" dy="0" grid="1" gridSize="10" guides="1" tooltips="1" connect="1" arrows="1" fold="1" 
              page="0" pageScale="1" background="none" math="0" shadow="0">
  <root>
    <mxCell id="0" />
    <mxCell id="1" parent="0" />""").append("\n")
        return this
    }

    /**
     * Closes the root and model opened by the header, so it belongs after the last cell.
     */
    override fun Appendable.appendGraphFooter(): Appendable {
        this
            .append("""  </root>
</mxGraphModel>""").append("\n")
        return this
    }

    override fun Appendable.appendNodeLayout(node: DiagramNode<*>): Appendable {
        // use graph x-y and width-height from the layouter
        val nodeRealizer = builder.graph.getRealizer(builder.getNode(node)!!)
        val x = nodeRealizer.x.roundToInt()
        val y = nodeRealizer.y.roundToInt()
        val dimension = adjustNodeDimension(node)
        this + "<mxGeometry x=\"" + x +
                "\" y=\"" + y +
                "\" width=\"" + dimension.width +
                "\" height=\"" + dimension.height +
                "\" as=\"geometry\" />"
        return this
    }

    /**
     * Only non-note nodes shorter than 140 grow: by 1.25 when the node has icon text, otherwise by
     * 1.08. For example, a height of 100 becomes 125 or 108, while a height of 150 or any note
     * height stays as it is. Width is only rounded.
     */
    private fun adjustNodeDimension(node: DiagramNode<*>): Dimension {
        // increase height for some node types
        val nodeRealizer = builder.graph.getRealizer(builder.getNode(node)!!)
        val (nodeWidth, nodeHeight) = nodeRealizer.width to nodeRealizer.height
        val adjustedHeight = if (node is DiagramNoteNode) {
            nodeHeight
        } else if (nodeHeight < 140) {
            val delta = if (node.iconAsText != null) 1.25 else 1.08
            nodeHeight * delta
        } else {
            nodeHeight
        }
        return Dimension(nodeWidth.roundToInt(), adjustedHeight.roundToInt())
    }

    /**
     * appendContainer must add only attributes (value and style), because the start tag is closed
     * right after it and the geometry follows as a child element.
     */
    override fun Appendable.appendNodeFromRenderedContainer(
        node: DiagramNode<*>,
        appendContainer: Appendable.() -> Appendable
    ): Appendable {
        this
            .append("<mxCell id=\"").appendNodeId(node)
            .append("\" parent=\"1\" vertex=\"1\" ")
            .appendContainer()
            .append(">").append("\n")
        // The geometry has to be a child of the cell, so it goes between the closed start tag and
        // </mxCell>.
        this.appendNodeLayout(node).append("\n")
        return this
            .append("</mxCell>").append("\n")
    }

    override fun Appendable.appendNoteLikeContainer(node: DiagramNode<*>, noteContainer: UmlNoteContainer): Appendable {
        val value = noteContainer.noteNode.noteText.escapeXmlEntities()
        return this
            .append("value=\"").append(value).append("\"").append("\n")
            .append("style=\"shape=note;size=20;whiteSpace=wrap;html=1;verticalAlign=top;align=left;\"")
    }

    /**
     * The style attribute stays open through the fixed style parts and is closed only after the
     * embedded icon data is appended as the image.
     */
    override fun Appendable.appendLabelWithIconLikeContainer(
        node: DiagramNode<*>,
        labelWithIconContainer: SimpleColoredComponent
    ): Appendable {
        val value = labelWithIconContainer.toString().escapeXmlEntities()
        return this
            .append("value=\"").append(value).append("\"").append("\n")
            .append(
                "style=\"label;"
                        + "fontStyle=0;"
                        + "strokeColor=default;"
                        + "fillColor=none;"
                        + "align=left;"
                        + "verticalAlign=middle;"
                        + "overflow=hidden;"
                        + "spacingLeft=28;"
                        + "spacingRight=4;"
                        + "rotatable=0;"
                        + "points=[[0,0.5],[1,0.5]];"
                        + "portConstraint=eastwest;"
            )
            .append("imageWidth=16;imageHeight=16;image=").appendIconAsBase64(labelWithIconContainer.icon).append("\"")
    }

    /**
     * The node is written as HTML inside the value attribute: a centred header with optional
     * italic icon text and a bold title, a rule, then item sections divided by further rules.
     * Pieces are escaped while the HTML is built, and the whole HTML is escaped again when it goes
     * into the attribute.
     */
    override fun Appendable.appendUmlLikeContainer(
        node: DiagramNode<*>,
        umlNodeContainer: DiagramNodeContainer
    ): Appendable {
        // The unchecked cast lets the item accessors below take plain Any? elements and items.
        val elementManager = builder.provider.elementManager as DiagramElementManager<Any>
        val element = node.identifyingElement
        val items = DiagramElementManager
            .getNodeItemsAccordingToCurrentContentSettings(element, builder)
            .toList()
        // Empty when the node has no icon text, so the header then holds only the title.
        val elementTypeHtml = node.iconAsText?.let {
            "<i>${it.toString().escapeXmlEntities()}</i><br/>"
        } ?: ""
        val umlContainerHtml = buildString {
            append("<p style=\"margin:0px;margin-top:4px;text-align:center;\">")
                .append(elementTypeHtml)
            val title = node.presentableTitle?.toString()?.escapeXmlEntities() ?: ""
            append("<b>").append(title).append("</b>")
                .append("</p>")
            // This rule is written even when the node has no items.
            append("<hr size=\"1\"/>")
            // sections of items are separated by null entries
            items.split(null)
                .joinTo(this, separator = "<hr size=\"1\"/>") { itemsSection ->
                    itemsSection.joinToString(separator = "") { umlNodeItem ->
                        StringBuilder().appendUmlNodeItem(elementManager, element, umlNodeItem)
                            .toString()
                    }
                }
        }
        return this
            .append("value=\"").append(umlContainerHtml.escapeXmlEntities()).append("\"")
            .append("\n")
            .append(
                "style=\"verticalAlign=top;"
                        + "align=left;"
                        + "overflow=fill;"
                        + "fontSize=14;"
                        + "fontFamily=Helvetica;"
                        + "html=1;"
                        + "rounded=0;"
                        + "shadow=0;"
                        + "comic=0;"
                        + "labelBackgroundColor=none;"
                        + "strokeWidth=1;\""
            )
    }

    /**
     * Each item reads "icon name: type". A missing part becomes an empty string but its separator
     * stays, so an item with no icon, named count, of type int gives " count: int".
     */
    override fun Appendable.appendUmlNodeItem(
        elementManager: DiagramElementManager<Any>,
        element: Any?,
        item: Any?
    ): Appendable {
        val icon = elementManager.getItemIconAsText(element, item, builder)?.toString()?.escapeXmlEntities() ?: ""
        val name = elementManager.getItemName(element, item, builder)?.toString()?.escapeXmlEntities() ?: ""
        val type = elementManager.getItemType(element, item, builder)?.toString()?.escapeXmlEntities() ?: ""
        return this
            .append(icon).append(" ")
            .append(name).append(": ")
            .append(type)
    }

    override fun Appendable.appendEdgeLayout(edge: DiagramEdge<*>): Appendable {
        val edgeRealizer = builder.graph.getRealizer(builder.getEdge(edge)!!)
        val sourceIntersection = edgeRealizer.sourceIntersection
        val targetIntersection = edgeRealizer.targetIntersection
        val sourceBox = edgeRealizer.sourceRealizer.boundingBox
        val targetBox = edgeRealizer.targetRealizer.boundingBox
        // Each attachment point is a fraction of the node box. For example, a source box at x=100
        // with width 200, met by the edge at x=200, gives exitX = 0.5.
        val exitX = abs((sourceIntersection.x - sourceBox.x) / sourceBox.width)
        val exitY = abs((sourceIntersection.y - sourceBox.y) / sourceBox.height)
        val entryX = abs((targetIntersection.x - targetBox.x) / targetBox.width)
        val entryY = abs((targetIntersection.y - targetBox.y) / targetBox.height)
        this
            .append("exitX=${render(exitX)}")
            .append(";exitY=${render(exitY)}")
            .append(";exitDx=0;exitDy=0;")
        this
            .append("entryX=${render(entryX)}")
            .append(";entryY=${render(entryY)}")
            .append(";entryDx=0;entryDy=0;\">").append("\n")
        this
            .append("<mxGeometry width=\"50\" height=\"50\" relative=\"1\" as=\"geometry\">").append("\n")
        // The transform writes each point straight into this and returns "", so joinTo adds only
        // the prefix, separators and suffix around the points in order. An edge with no kept
        // points still gets an empty Array.
        getEdgeRealizerPoints(edgeRealizer)
            .joinTo(this, "\n", "<Array as=\"points\">\n", "</Array>\n") { point ->
                appendYPoint(point)
                ""
            }
        this
            .append("</mxGeometry>").append("\n")
        return this
    }

    // bend points lying inside the source or target node are skipped
    private fun getEdgeRealizerPoints(edgeRealizer: EdgeRealizer): List<YPoint> {
        // Reads each bend point by index from 0 up to pointCount.
        return (0..<edgeRealizer.pointCount())
            .map { ind -> edgeRealizer.getPoint(ind) }
            .filterNot { point ->
                edgeRealizer.sourceRealizer.contains(point.x, point.y) ||
                        edgeRealizer.targetRealizer.contains(point.x, point.y)
            }
    }

    override fun Appendable.appendEdge(edge: DiagramEdge<*>): Appendable {
        // The !! throws when the edge has no graph edge.
        val edgeRealizer = builder.graph.getRealizer(builder.getEdge(edge)!!)
        this.append("<mxCell id=\"").appendEdgeId(edge).append("\" edge=\"1\" value=\"\" parent=\"1\" ")
        // Source and target use the same node ids as the vertex cells, which is what ties the edge
        // to them.
        this.append("source=\"").appendNodeId(edge.source).append("\" target=\"").appendNodeId(edge.target).append("\"")
            .append("\n")
        // The order matters: appendEdgeLayout comes last because it ends the style attribute and
        // the start tag.
        this.append("style=\"html=1;")
            .appendEdgePaintingMode().append(";")
            .appendEdgeLineStyle(edge).append(";")
            .appendEdgeArrowType(edgeRealizer.sourceArrow, HLevel.SOURCE).append(";")
            .appendEdgeArrowType(edgeRealizer.targetArrow, HLevel.TARGET).append(";")
            .appendEdgeLineColor(edge).append(";")
            .appendEdgeLayout(edge)
        this.append("</mxCell>").append("\n")
        // Labels are separate cells that point to the edge id as their parent, so they are written
        // after the edge cell is closed.
        this.appendEdgeLabels(edge)
        return this
    }

    override fun Appendable.appendEdgePaintingMode(): Appendable {
        // When the current layouter does not imply orthogonal routing this is empty, so the style
        // gets only the curve part and a trailing semicolon.
        val isOrthogonal = if (GraphLayoutService.getInstance()
                .doesImplyOrthogonalEdgeRouting(builder.presentationModel.settings.currentLayouter)
        ) {
            "edgeStyle=orthogonalEdgeStyle"
        } else ""

        val edgeRealizerProvider = builder.presentationModel.settings.currentEdgeRealizerProvider
        // The provider is matched by equality against each service provider. Arc, bezier, spline
        // and quad-curve edges become curved. The smoothed polyline becomes rounded, and the
        // straight polyline or any other provider becomes not rounded.
        val curveStyle = when (edgeRealizerProvider) {
            GraphEdgeRealizerService.getInstance().arcEdgeRealizerProvider -> "curved=1"
            GraphEdgeRealizerService.getInstance().bezierEdgeRealizerProvider -> "curved=1"
            GraphEdgeRealizerService.getInstance().splineEdgeRealizerProvider -> "curved=1"
            GraphEdgeRealizerService.getInstance().quadCurveEdgeRealizerProvider -> "curved=1"
            GraphEdgeRealizerService.getInstance().straightPolylineEdgeRealizerProvider -> "rounded=0"
            GraphEdgeRealizerService.getInstance().smoothedPolylineEdgeRealizerProvider -> "rounded=1"
            else -> "rounded=0"
        }
        return this
            .append(curveStyle).append(';')
            .append(isOrthogonal)
    }

    override fun Appendable.appendEdgeLineColor(edge: DiagramEdge<*>): Appendable {
        return this
            .append("strokeColor=${ColorUtil.toHtmlColor(resolveEdgeColor(edge))}")
    }

    override fun Appendable.appendEdgeLineStyle(edge: DiagramEdge<*>): Appendable {
        val edgeRealizer = builder.graph.getRealizer(builder.getEdge(edge))
        // An unknown line style makes error() throw IllegalStateException, which stops the export.
        val label = when (edgeRealizer.lineType.lineStyle) {
            LineType.LINE_STYLE -> "dashed=0"
            LineType.DASHED_STYLE -> "dashed=1"
            LineType.DOTTED_STYLE -> "dashed=1;dashPattern=1 1"
            LineType.DASHED_DOTTED_STYLE -> "dashed=1;dashPattern=1 4"
            else -> error("Unknown line style ${edgeRealizer.lineType.lineStyle}")
        }
        return this.append(label)
    }

    override fun Appendable.appendEdgeLabel(
        label: DiagramRelationshipInfo.Label?,
        graphLabel: EdgeLabel?,
        edge: DiagramEdge<*>,
        labelInd: Int,
        vLevel: VLevel,
        hLevel: HLevel
    ): Appendable {
        // Null, missing or blank labels add no cell at all.
        if (label == null || graphLabel == null || label.text.isBlank()) return this
        val labelPos = graphLabel.box
        // HTML tags are removed from the label before escaping, so only plain text reaches the
        // value.
        val labelText = label.text.removeHtmlTags().escapeXmlEntities()
        this.append("<mxCell id=\"").appendLabelId(labelInd).append("\" parent=\"").appendEdgeId(edge).append("\" ")
        this.append("vertex=\"1\" connectable=\"0\" value=\"").append(labelText).append("\" ")
        this.append("style=\"edgeLabel;resizable=0;html=1;align=left;verticalAlign=top;strokeColor=default;\">")
        this + "<mxGeometry x=\"" + labelPos.x.roundToInt() +
                "\" y=\"" + labelPos.y.roundToInt() +
                "\" as=\"geometry\" />"
        this.append("</mxCell>").append("\n")
        return this
    }

    override fun Appendable.appendEdgeArrowType(arrow: Arrow, hLevel: HLevel): Appendable {
        // Any level other than TARGET is treated as the start of the edge.
        val edgePart = if (hLevel == HLevel.TARGET) "end" else "start"
        // For the target this yields "endFill=0", which draws the arrow head hollow.
        val noFill = "$edgePart" + "Fill=0"
        val size = "${edgePart}Size"
        // For example, WHITE_DELTA_TYPE at the target gives "endArrow=block;endSize=12;endFill=0".
        // A custom arrow whose name is not listed, or any type not listed, falls back to the
        // classic head at size 12.
        val renderedArrowType = when (arrow.type) {
            Arrow.CUSTOM_TYPE -> {
                when (arrow.customName) {
                    "AngleArrow" -> "openThin;$size=12"
                    "InnerClassArrow" -> "circlePlus;$noFill"
                    "MyWhiteArrow" -> "block;$size=12;$noFill"
                    "DeltaSmallArrow" -> "blockThin;$size=12"
                    else -> "classic;$size=12"
                }
            }
            Arrow.NONE_TYPE -> "none"
            Arrow.STANDARD_TYPE -> "classic;$size=12"
            Arrow.DELTA_TYPE -> "block;$size=12"
            Arrow.WHITE_DELTA_TYPE -> "block;$size=12;$noFill"
            Arrow.DIAMOND_TYPE -> "diamondThin;$size=12"
            Arrow.WHITE_DIAMOND_TYPE -> "diamondThin;$size=12;$noFill"
            Arrow.SHORT_TYPE -> "classic;$size=12"
            Arrow.PLAIN_TYPE -> "open;$size=12"
            Arrow.CONCAVE_TYPE -> "openThin;$size=12"
            Arrow.CONVEX_TYPE -> "open;$size=12"
            Arrow.CIRCLE_TYPE -> "oval"
            Arrow.TRANSPARENT_CIRCLE_TYPE -> "oval;$noFill"
            Arrow.DASH_TYPE -> "ERone"
            Arrow.SKEWED_DASH_TYPE -> "dash"
            Arrow.T_SHAPE_TYPE -> "baseDash"
            Arrow.CROWS_FOOT_ONE_MANDATORY_TYPE -> "ERmandOne"
            Arrow.CROWS_FOOT_MANY_MANDATORY_TYPE -> "ERoneToMany"
            Arrow.CROWS_FOOT_ONE_OPTIONAL_TYPE -> "ERzeroToOne"
            Arrow.CROWS_FOOT_MANY_OPTIONAL_TYPE -> "ERzeroToMany"
            Arrow.CROWS_FOOT_ONE_TYPE -> "ERone"
            Arrow.CROWS_FOOT_MANY_TYPE -> "ERmany"
            Arrow.CROWS_FOOT_OPTIONAL_TYPE -> "circle;$noFill"
            else -> "classic;$size=12"
        }
        return this
            .append(edgePart).append("Arrow=")
            .append(renderedArrowType)
    }

    override fun Appendable.appendYPoint(point: YPoint, extraAttributes: String): Appendable {
        // Coordinates are rounded to whole numbers. extraAttributes is inserted as-is before the
        // tag closes.
        return this + "<mxPoint x=\"" + point.x.roundToInt() +
                "\" y=\"" + point.y.roundToInt() + "\" " +
                extraAttributes + " />"
    }

    override fun generateUrl(renderedGraph: ByteArrayInputStream): String {
        // The stream is read to its end and decoded as UTF-8. The XML is then re-encoded with
        // Kotlin's default UTF-8 before compression.
        val graphXml = String(renderedGraph.readAllBytes(), StandardCharsets.UTF_8)

        // nowrap=true gives raw deflate data with no zlib header or checksum, which is the form
        // placed after #R in the link.
        val deflater = Deflater(Deflater.BEST_COMPRESSION, true)
        val xmlHex = ByteArrayOutputStream().use { byteArrayOutputStream ->
            DeflaterOutputStream(byteArrayOutputStream, deflater).use { deflated ->
                deflated.write(graphXml.toByteArray())
                // finish() flushes all compressed data into the byte stream before it is read.
                // Without it, the copied bytes would be incomplete.
                deflated.finish()
                byteArrayOutputStream.toByteArray()
            }
        }
        // Because the deflater is passed in explicitly, closing the DeflaterOutputStream does not
        // end it. This call frees its native memory.
        deflater.end()
        // The compressed bytes are Base64-encoded and then URI-component-encoded, so characters
        // such as + and / cannot break the URL fragment.
        return "https://app.diagrams.net/?&highlight=0000ff&edit=_blank&layers=1&nav=1&title=exported_from_idea.drawio#R" +
                URLUtil.encodeURIComponent(Base64.getEncoder().encodeToString(xmlHex))
    }

    /**
     * Locale.US always prints a dot as the decimal separator, whatever the default locale is.
     * Three decimals are kept, so 0.5 becomes "0.500".
     */
    private fun render(d: Double): String = String.format(Locale.US, "%.3f", d)
}
