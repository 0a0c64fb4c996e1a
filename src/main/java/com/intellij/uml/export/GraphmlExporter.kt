/*
 * Writes a diagram as GraphML text by overriding the Appendable hooks of BaseDiagramExporter: a
 * fixed header and footer, one node element per diagram node and one edge element per diagram
 * edge. Node geometry, edge control points, line styles and arrows are read from the realizers of
 * builder.graph. Ports are not stored anywhere: getNodePorts derives them from the absolute
 * endpoints of the edges attached to a node, and both appendNodePorts and renderEdgePortId call
 * it, so port indices on nodes and the sourceport/targetport ids on edges agree only while that
 * list keeps the same order. generateUrl decodes the rendered bytes as UTF-8 and hands them to
 * OpenDiagramInWebEditorService.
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
import com.intellij.openapi.graph.EdgeRealizerProvider
import com.intellij.openapi.graph.base.Edge
import com.intellij.openapi.graph.base.EdgeCursor
import com.intellij.openapi.graph.geom.YPoint
import com.intellij.openapi.graph.services.GraphEdgeRealizerService
import com.intellij.openapi.graph.view.Arrow
import com.intellij.openapi.graph.view.EdgeLabel
import com.intellij.openapi.graph.view.EdgeRealizer
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.graph.view.LineType
import com.intellij.openapi.graph.view.NodeRealizer
import com.intellij.ui.ColorUtil
import com.intellij.ui.SimpleColoredComponent
import com.intellij.uml.core.renderers.UmlNoteContainer
import com.intellij.util.MathUtil

import java.awt.Dimension
import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets

import kotlin.math.roundToInt

/**Exports yED Graphml.
 * [generateUrl] registers the rendered graph with [OpenDiagramInWebEditorService] and returns its result.
 */
internal object GraphmlExporter : BaseDiagramExporter(DiagramExportService.OutputFormat.GRAPHML) {

    /**
     * Emits the fixed prolog: namespace declarations, the key ids d0 to d19 that every later data
     * element refers to (d0 z-order, d4 node labels, d5 node geometry, d7 node style, d11 to d13
     * edge labels, geometry and style), and shared label models under resource keys 1, 2 and 3.
     * Key 2 is referenced by appendLabelWithIconLikeContainer and key 3 by appendEdgeLabel, so
     * renumbering them here breaks those labels. The graph element is left open and must be closed
     * by appendGraphFooter.
     */
    override fun Appendable.appendGraphHeader(): Appendable {
        // trimIndent drops the blank first and last lines of the literal, so the output starts
        // directly with the XML declaration, which must come first in the document.
        appendLine("""
<?xml version="1.0" encoding="UTF-8" standalone="no"?>
<graphml xsi:schemaLocation="http://graphml.graphdrawing.org/xmlns http://www.yworks.com/xml/schema/graphml.html/2.0/ygraphml.xsd " 
         xmlns="http://graphml.graphdrawing.org/xmlns" 
         xmlns:demostyle2="http://www.yworks.com/yFilesHTML/demos/FlatDemoStyle/2.0" 
         xmlns:demostyle="http://www.yworks.com/yFilesHTML/demos/FlatDemoStyle/1.0" 
         xmlns:icon-style="http://www.yworks.com/yed-live/icon-style/1.0" 
         xmlns:bpmn="http://www.yworks.com/xml/yfiles-bpmn/2.0" 
         xmlns:demotablestyle="http://www.yworks.com/yFilesHTML/demos/FlatDemoTableStyle/1.0" 
         xmlns:uml="http://www.yworks.com/yFilesHTML/demos/UMLDemoStyle/1.0" 
         xmlns:GraphvizNodeStyle="http://www.yworks.com/yFilesHTML/graphviz-node-style/1.0" 
         xmlns:VuejsNodeStyle="http://www.yworks.com/demos/yfiles-vuejs-node-style/1.0" 
         xmlns:explorer-style="http://www.yworks.com/data-explorer/1.0" 
         xmlns:y="http://www.yworks.com/xml/yfiles-common/3.0" 
         xmlns:x="http://www.yworks.com/xml/yfiles-common/markup/3.0" 
         xmlns:sys="http://www.yworks.com/xml/yfiles-common/markup/primitives/2.0" 
         xmlns:yjs="http://www.yworks.com/xml/yfiles-for-html/2.0/xaml" 
         xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
  >
  <key id="d0"  for="node" attr.type="int"     attr.name="zOrder"                y:attr.uri="http://www.yworks.com/xml/yfiles-z-order/1.0/zOrder"/>
  <key id="d1"  for="node" attr.type="boolean" attr.name="Expanded"              y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/folding/Expanded">
    <default>true</default>
  </key>
  <key id="d2"  for="node" attr.type="string"  attr.name="url"/>
  <key id="d3"  for="node" attr.type="string"  attr.name="description"/>
  <key id="d4"  for="node"                     attr.name="NodeLabels"            y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/NodeLabels"/>
  <key id="d5"  for="node"                     attr.name="NodeGeometry"          y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/NodeGeometry"/>
  <key id="d6"  for="all"                      attr.name="UserTags"              y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/UserTags"/>
  <key id="d7"  for="node"                     attr.name="NodeStyle"             y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/NodeStyle"/>
  <key id="d8"  for="node"                     attr.name="NodeViewState"         y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/folding/1.1/NodeViewState"/>
  <key id="d9"  for="edge" attr.type="string"  attr.name="url"/>
  <key id="d10" for="edge" attr.type="string"  attr.name="description"/>
  <key id="d11" for="edge"                     attr.name="EdgeLabels"            y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/EdgeLabels"/>
  <key id="d12" for="edge"                     attr.name="EdgeGeometry"          y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/EdgeGeometry"/>
  <key id="d13" for="edge"                     attr.name="EdgeStyle"             y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/EdgeStyle"/>
  <key id="d14" for="edge"                     attr.name="EdgeViewState"         y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/folding/1.1/EdgeViewState"/>
  <key id="d15" for="port"                     attr.name="PortLabels"            y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/PortLabels"/>
  <key id="d16" for="port"                     attr.name="PortLocationParameter" y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/PortLocationParameter">
    <default>
      <x:Static Member="y:FreeNodePortLocationModel.NodeCenterAnchored"/>
    </default>
  </key>
  <key id="d17" for="port" attr.name="PortStyle"     y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/PortStyle">
    <default>
      <x:Static Member="y:VoidPortStyle.Instance"/>
    </default>
  </key>
  <key id="d18" for="port" attr.name="PortViewState" y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/folding/1.1/PortViewState"/>
  <key id="d19"            attr.name="SharedData"    y:attr.uri="http://www.yworks.com/xml/yfiles-common/2.0/SharedData"/>
  
  <data key="d19">
    <y:SharedData>
      <y:InteriorLabelModel x:Key="1"/>
      <y:CompositeLabelModelParameter x:Key="2">
        <y:CompositeLabelModelParameter.Parameter>
          <y:InteriorLabelModelParameter Position="Center" Model="{y:GraphMLReference 1}"/>
        </y:CompositeLabelModelParameter.Parameter>
        <y:CompositeLabelModelParameter.Model>
          <y:CompositeLabelModel>
            <y:CompositeLabelModel.LabelModels>
              <y:ExteriorLabelModel Insets="5"/>
              <y:GraphMLReference ResourceKey="1"/>
              <y:FreeNodeLabelModel/>
            </y:CompositeLabelModel.LabelModels>
          </y:CompositeLabelModel>
        </y:CompositeLabelModelParameter.Model>
      </y:CompositeLabelModelParameter>
      <y:SmartEdgeLabelModel x:Key="3"/>
    </y:SharedData>
  </data>
  
  <graph id="G" edgedefault="directed">
    <data key="d6">
      <y:Json>{"version":"2.0.0","theme":{"name":"light","version":"1.0.0"},"bridge-style":"ARC_SCALED"}</y:Json>
    </data>
""".trimIndent())
        // Returns the receiver so header, node, edge and footer calls can be chained on one
        // Appendable.
        return this
    }

    /**
     * Closes the graph and graphml elements opened by appendGraphHeader, so it must be written
     * after all nodes and edges.
     */
    override fun Appendable.appendGraphFooter(): Appendable {
        appendLine("""
  </graph>
</graphml>
""".trimIndent())
        return this
    }

    /**
     * Writes the content of the d5 geometry entry as a single RectD element. X and Y are the
     * realizer position rounded to whole numbers and are not adjusted, so only the height from
     * adjustNodeDimension can differ from what the diagram shows.
     */
    override fun Appendable.appendNodeLayout(node: DiagramNode<*>): Appendable {
        val graph: Graph2D = builder.graph
        // The !! throws a NullPointerException if the diagram node has no graph node in the
        // builder; callers must pass only nodes that are on the graph.
        val graphNode = builder.getNode(node)!!
        val nodeRealizer: NodeRealizer = graph.getRealizer(graphNode)

        val x = nodeRealizer.x.roundToInt()
        val y = nodeRealizer.y.roundToInt()
        val size = adjustNodeDimension(node)

        append("""<y:RectD X="${x}" Y="${y}" Width="${size.width}" Height="${size.height}"/>""")
        return this
    }

    /**
     * Computes the exported size: the width is the realizer width rounded, and the height may be
     * scaled down for tall non-note nodes.
     */
    private fun adjustNodeDimension(node: DiagramNode<*>): Dimension {
        val graph: Graph2D = builder.graph
        val graphNode = builder.getNode(node)!!
        val nodeRealizer: NodeRealizer = graph.getRealizer(graphNode)

        //Reduce height for rendered node containers if it is too large
        val initialHeight = nodeRealizer.height
        // Worked examples: height 300 gives 300*0.75 = 225; height 200 gives 170; exactly 250 is
        // not above 250, so it takes the 0.85 branch and 212.5 rounds to 213; exactly 140 is kept;
        // a note node keeps its height at any size.
        val adjustedHeight =
            if (node is DiagramNoteNode<*>) {initialHeight}
            else if (initialHeight > 250.0) {initialHeight*0.75}
            else if (initialHeight > 140.0) {initialHeight*0.85}
            else {initialHeight}

        return Dimension(nodeRealizer.width.roundToInt(), adjustedHeight.roundToInt())
    }

    /**
     * Writes one complete node element. The id is built into its own string first because it is
     * needed inside an attribute. The order is z-order (d0), geometry (d5), then whatever the
     * container callback writes (labels d4 and style d7), then the ports, and finally the closing
     * tag.
     */
    override fun Appendable.appendNodeFromRenderedContainer(node: DiagramNode<*>, appendContainer: (Appendable)->Appendable
    ): Appendable {
        val nodeId = buildString {appendNodeId(node)}

        // The node element opened here stays open until the closing tag below, so everything in
        // between becomes its children.
        append("""
      <node id="$nodeId">
			  <data key="d0">0</data>
      """.trimIndent())


        // The geometry written by appendNodeLayout is wrapped in the d5 key declared in the
        // header.
        append("<data key=\"d5\">")
            .let {it.appendNodeLayout(node)}
            .appendLine("</data>")

        // The callback writes into this same Appendable; it is expected to call one of the three
        // container hooks below.
        appendContainer(this)
        // Ports are written after the data entries, numbered by their position in getNodePorts,
        // which is the numbering renderEdgePortId later looks up.
        appendNodePorts(node)
        appendLine("\n</node>")

        return this
    }

    /**
     * Writes a note node as a d4 label with the note text, stretched to the node's interior and
     * centered, plus a d7 note style. HTML tags are stripped from the note text, which is then
     * placed in CDATA so the remaining characters need no entity escaping.
     */
    override fun Appendable.appendNoteLikeContainer(node: DiagramNode<*>, noteContainer: UmlNoteContainer
    ): Appendable {
        val text = noteContainer.noteNode.noteText.removeHtmlTags()

        append("""
			<data key="d4">
				<x:List>
					<y:Label LayoutParameter="{x:Static y:InteriorStretchLabelModel.Center}">
            <y:Label.Text><![CDATA[$text]]></y:Label.Text>
						<y:Label.Style>
							<yjs:DefaultLabelStyle verticalTextAlignment="CENTER" wrapping="WORD" textFill="BLACK">
								<yjs:DefaultLabelStyle.font>
									<yjs:Font fontSize="12" fontFamily="'Arial'"/>
								</yjs:DefaultLabelStyle.font>
							</yjs:DefaultLabelStyle>
						</y:Label.Style>
					</y:Label>
				</x:List>
			</data>
			<data key="d7">
				<uml:UMLNoteStyle fill="WHITE" stroke="BLACK"/>
			</data>
    """.trimIndent())
        return this
    }

    /**
     * Writes a single label centered by the composite label model under shared key 2, plus a plain
     * d7 shape style. The label text is the component's string form, because string templates call
     * toString().
     */
    override fun Appendable.appendLabelWithIconLikeContainer(node: DiagramNode<*>, labelWithIconContainer: SimpleColoredComponent
    ): Appendable {
        append("""
			<data key="d4">
				<x:List>
					<y:Label LayoutParameter="{y:GraphMLReference 2}">
						<y:Label.Text><![CDATA[$labelWithIconContainer]]></y:Label.Text>
						<y:Label.Style>
							<yjs:DefaultLabelStyle 
                 backgroundFill="White" 
                 horizontalTextAlignment="CENTER" 
                 backgroundStroke="White" 
                 font="'Arial'" 
                 autoFlip="false" 
                 textFill="Black" 
                 textSize="13"/>
						</y:Label.Style>
					</y:Label>
				</x:List>
			</data>
			<data key="d7">
				<yjs:ShapeNodeStyle stroke="Black" fill="White"/>
			</data>
    """.trimIndent())
        return this
    }

    /**
     * Writes a UML class style (d7) whose model carries the class name, a stereotype and the
     * member lists. Members are the node items allowed by the current content settings; nulls are
     * dropped, and each remaining item is rendered by appendUmlNodeItem and XML-escaped before
     * use. This hook writes no d4 label entry; the class name travels only in the className
     * attribute.
     */
    override fun Appendable.appendUmlLikeContainer(node: DiagramNode<*>, umlNodeContainer: DiagramNodeContainer
    ): Appendable {
        // Unchecked cast so that appendUmlNodeItem can be given the identifying element whatever
        // its actual type.
        val elementManager = builder.provider.elementManager as DiagramElementManager<Any>
        val diagramElement = node.identifyingElement
        val items =
            DiagramElementManager.getNodeItemsAccordingToCurrentContentSettings(diagramElement, builder)
                .toList()
                .filterNot {it==null}
                .map {
                    buildString {appendUmlNodeItem(elementManager, diagramElement, it)}.escapeXmlEntities()
                }

        // Any item text containing "(" counts as an operation and all the rest as attributes; for
        // example "run(): void" goes to methodsList and "name: String" to fieldsList. The order
        // within each list follows the settings order.
        val (methodsList, fieldsList) = items.partition {it -> it.contains("(")}


        // Each attribute string passes through the transform, and the results are joined with
        // newlines inside an object array; an empty list leaves the array empty.
        val fieldsXmlString = """
        <uml:UMLClassModel.attributes>
          <x:Array Type="sys:Object">
            ${fieldsList.joinToString("\n", transform = GraphmlExporterAppendUmlLikeContainerRenderedAttributeItemsClosure)}
          </x:Array>
        </uml:UMLClassModel.attributes>
      """.trimIndent()

        val methodsXmlString = """
        <uml:UMLClassModel.operations>
          <x:Array Type="sys:Object">
            ${methodsList.joinToString("\n", transform = GraphmlExporterAppendUmlLikeContainerRenderedOperationItemsClosure)}
          </x:Array>
        </uml:UMLClassModel.operations>
      """.trimIndent()

        // A null title becomes an empty className; the title is escaped because it is placed in an
        // XML attribute.
        val nodeTitle = node.presentableTitle?.toString() ?: ""
        val nodeClassName = nodeTitle.escapeXmlEntities()

        // The icon text is only used to pick a stereotype and is not written to the output.
        val iconTextRaw = node.iconAsText?.toString()
        // Existing guillemets are removed and the text is rewrapped, so "<<interface>>" becomes
        // "<< interface >>"; a null icon text yields an empty string and therefore no stereotype.
        val iconTextCopy = iconTextRaw?.let {"<< "+it.replace("<<", "").replace(">>", "")+" >>"} ?: ""

        // The match ignores case and "abstract" is tested first, so a text containing both words
        // yields "abstract"; anything else yields an empty stereotype.
        val stereotype = when {
            iconTextCopy.contains("abstract", ignoreCase = true) -> "abstract"
            iconTextCopy.contains("interface", ignoreCase = true) -> "interface"
            else -> ""
        }

        // The node fill depends only on the stereotype found above; plain classes and unrecognized
        // stereotypes share the last color.
        val fillColor = when (stereotype) {
            "interface" -> "#4CAF50"
            "abstract" -> "#FF5722"
            else -> "#FF607D8B"
        }

        append("""
      <data key="d7">
        <uml:UMLNodeStyle fill="$fillColor" highlightFill="#FFA3F1BB">
          <uml:UMLNodeStyle.model>
            <uml:UMLClassModel stereotype="$stereotype" constraint="" className="$nodeClassName" attributesOpen="true" operationsOpen="true">
              $fieldsXmlString
              $methodsXmlString
            </uml:UMLClassModel>
          </uml:UMLNodeStyle.model>
        </uml:UMLNodeStyle>
      </data>
    """.trimIndent())
        return this
    }

    /**
     * Writes the edge geometry as an x:List with one entry per realizer point from 0 to
     * pointCount() - 1, each produced by the transform and separated by newlines. With no points
     * the output is just an empty list.
     */
    override fun Appendable.appendEdgeLayout(edge: DiagramEdge<*>): Appendable {
        val graph: Graph2D = builder.graph
        val graphEdge = builder.getEdge(edge)!!
        val edgeRealizer: EdgeRealizer = graph.getRealizer(graphEdge)

        append(
            (0 until edgeRealizer.pointCount()).joinToString(
                prefix="<x:List>",
                separator="\n",
                postfix="</x:List>",
                transform = GraphmlExporterAppendEdgeLayoutEdgeControlPointsClosure(edgeRealizer)
            )
        )

        return this
    }

    /**
     * Builds every fragment of the edge as a separate string first and then fills them into one
     * template. The edge color is resolved once here for the arrows; appendEdgeLineStyle resolves
     * it again for the stroke. Source and target ports are found by matching the absolute edge
     * endpoints against the port lists of the two end nodes.
     */
    override fun Appendable.appendEdge(edge: DiagramEdge<*>): Appendable {
        // As with nodes, the !! fails if the diagram edge has no graph edge in the builder.
        val graphEdge = builder.getEdge(edge)!!
        val edgeRealizer: EdgeRealizer = builder.graph.getRealizer(graphEdge)

        val edgeColor = ColorUtil.toHtmlColor(resolveEdgeColor(edge))
        val sourcePort = renderEdgePortId(edge.source, builder.graph.getSourcePointAbs(graphEdge))
        val targetPort = renderEdgePortId(edge.target, builder.graph.getTargetPointAbs(graphEdge))
        // The labels are wrapped in an x:List here because appendEdgeLabel writes bare y:Label
        // elements without a surrounding list.
        val edgeLabels = buildString {append("<x:List>\n"); appendEdgeLabels(edge); append("\n</x:List>")}
        val edgeControlPoints = buildString {appendEdgeLayout(edge)}
        val edgeId = buildString {appendEdgeId(edge)}
        val sourceId = buildString {appendNodeId(edge.source)}
        val targetId = buildString {appendNodeId(edge.target)}
        // The smoothing length depends on the diagram-wide edge realizer setting, not on this
        // edge.
        val edgeSmoothing = getEdgeSmoothing(builder)

        val styleLineStyle = buildString {appendEdgeLineStyle(edge)}
        // The String argument selects the private overload below, which maps the arrow to style
        // attributes in the given color.
        val styleSourceArrowType = buildString {appendEdgeArrowType(edgeRealizer.sourceArrow, edgeColor)}
        val styleTargetArrowType = buildString {appendEdgeArrowType(edgeRealizer.targetArrow, edgeColor)}


        append("""
      <edge id="$edgeId" source="$sourceId" target="$targetId" sourceport="$sourcePort" targetport="$targetPort">
        <data key="d11">
				  $edgeLabels
			  </data>
			  <data key="d12">
			    $edgeControlPoints
			  </data>
			  <data key="d13">
			  	<yjs:PolylineEdgeStyle smoothingLength="$edgeSmoothing">
            <yjs:PolylineEdgeStyle.stroke>
			  		  <yjs:Stroke $styleLineStyle />
            </yjs:PolylineEdgeStyle.stroke>
  
            <yjs:PolylineEdgeStyle.sourceArrow>
			  			<yjs:Arrow $styleSourceArrowType />
			  		</yjs:PolylineEdgeStyle.sourceArrow>
  
			  		<yjs:PolylineEdgeStyle.targetArrow>
			  			<yjs:Arrow $styleTargetArrowType />
			  		</yjs:PolylineEdgeStyle.targetArrow>
			  	</yjs:PolylineEdgeStyle>
			  </data>
		  </edge>
    """.trimIndent())
        return this
    }

    override fun Appendable.appendEdgePaintingMode(): Appendable {
        throw UnsupportedOperationException()
    }

    override fun Appendable.appendEdgeLineColor(edge: DiagramEdge<*>): Appendable {
        throw UnsupportedOperationException()
    }

    /**
     * Produces the attribute text placed inside the yjs:Stroke element: the edge color as fill,
     * plus a dashStyle for non-solid lines. For example, a dashed edge yields fill="<color>"
     * dashStyle="Dash", and a solid edge yields only the fill attribute followed by a trailing
     * space.
     */
    override fun Appendable.appendEdgeLineStyle(edge: DiagramEdge<*>): Appendable {
        val graph: Graph2D = builder.graph
        val graphEdge = builder.getEdge(edge)
        val edgeRealizer: EdgeRealizer = graph.getRealizer(graphEdge)
        val color = ColorUtil.toHtmlColor(resolveEdgeColor(edge))
        val lineType = edgeRealizer.lineType
        val lineStyle = lineType.lineStyle

        // Dotted lines map to the dot dash style. Any line style not listed aborts
        // the export with IllegalStateException.
        val styleAttributes = when {
            lineStyle == LineType.LINE_STYLE -> ""
            lineStyle == LineType.DASHED_STYLE -> "dashStyle=\"Dash\""
            // DOTTED_STYLE is written as dashStyle="Dot".
            lineStyle == LineType.DOTTED_STYLE -> "dashStyle=\"Dot\""
            lineStyle == LineType.DASHED_DOTTED_STYLE -> "dashStyle=\"DashDot\""
            else -> throw IllegalStateException("Unknown line style ${lineType.lineStyle}")
        }

        append("""fill="$color" $styleAttributes""")
        return this
    }

    /**
     * Writes one y:Label for an edge, or nothing when the label is null or its text is blank.
     * hLevel selects both the text alignment and where the label sits along the edge; vLevel
     * selects which side of the edge it is on. The position model is the smart edge label model
     * under shared key 3 from the header. HTML tags are stripped from the text, which is then
     * placed in CDATA.
     */
    override fun Appendable.appendEdgeLabel(label: DiagramRelationshipInfo.Label?, graphLabel: EdgeLabel?, edge: DiagramEdge<*>, labelInd: Int, vLevel: VLevel,
                                 hLevel: HLevel
    ): Appendable {
        label ?: return this
        label.text.takeIf {it -> it.isNotBlank()} ?: return this

        val labelHLevel = when (hLevel) {
            HLevel.SOURCE -> "LEFT"
            HLevel.CENTER -> "CENTER"
            HLevel.TARGET -> "RIGHT"
        }

        // SOURCE pins the label at segment ratio 0 and TARGET at ratio 1; CENTER writes no ratio
        // attribute and leaves the model's default.
        val smartPosition = when (hLevel) {
            HLevel.SOURCE -> "SegmentRatio=\"0\""
            HLevel.CENTER -> ""
            HLevel.TARGET -> "SegmentRatio=\"1\""
        }

        // TOP and BOTTOM give distances of -6 and 6 from the edge. For example, TARGET with BOTTOM
        // yields horizontalTextAlignment="RIGHT", SegmentRatio="1" and Distance="6".
        val pos = when (vLevel) {
            VLevel.TOP -> -6
            VLevel.BOTTOM -> 6
        }

        append("""
      <y:Label>
				<y:Label.Text><![CDATA[${label.text.removeHtmlTags()}]]></y:Label.Text>
				<y:Label.LayoutParameter>
					<y:SmartEdgeLabelModelParameter Model="{y:GraphMLReference 3}" $smartPosition Distance="$pos"/>
				</y:Label.LayoutParameter>
				<y:Label.Style>
					<yjs:DefaultLabelStyle 
             backgroundFill="WHITE" 
             horizontalTextAlignment="$labelHLevel" 
             wrapping="WORD" 
             clipText="false" 
             backgroundStroke="WHITE" 
             font="'Arial'" 
             autoFlip="false" 
             textFill="BLACK" 
             textSize="8"/>
				</y:Label.Style>
			</y:Label>
    """.trimIndent())
        return this
    }

    /**
     * appendEdge uses the private String-color overload below; this HLevel variant throws
     * UnsupportedOperationException if reached.
     */
    override fun Appendable.appendEdgeArrowType(arrow: Arrow, hLevel: HLevel): Appendable {
        throw UnsupportedOperationException()
    }

    /**
     * Maps an arrow to the attribute text of a yjs:Arrow element. Stroke is always the edge color;
     * fill is WHITE for the hollow variants (white triangle, white delta, white diamond,
     * circle-like custom and transparent circle, optional crow's foot) and the edge color
     * otherwise. Branches without a type attribute (STANDARD, CONCAVE, CONVEX, unknown custom
     * names and unlisted types) leave the arrow type to the reader's default. The extra spaces
     * inside the strings are only for alignment.
     */
    private fun Appendable.appendEdgeArrowType(arrow: Arrow, edgeColor: String): Appendable {
        val arrowType = arrow.type

        val styleArrowType = when {
            // Custom arrows are told apart only by customName; an unmatched name falls through to
            // the untyped branch.
            arrowType == Arrow.CUSTOM_TYPE -> when (arrow.customName) {
                "MyWhiteArrow" -> """type="TRIANGLE" stroke="$edgeColor" fill="WHITE"""" // "open triangle"
                "AngleArrow" -> """type="SIMPLE"   stroke="$edgeColor" fill="$edgeColor"""" // "small arrow"
                "DeltaSmallArrow" -> """type="TRIANGLE" stroke="$edgeColor" fill="$edgeColor"""" // "black triangle"
                "InnerClassArrow" -> """type="CIRCLE"   stroke="$edgeColor" fill="WHITE"""" // "circle"
                else -> """                stroke="$edgeColor" fill="$edgeColor""""
            }

            arrowType == Arrow.NONE_TYPE -> """type="NONE"     stroke="$edgeColor" fill="$edgeColor""""
            arrowType == Arrow.STANDARD_TYPE -> """                stroke="$edgeColor" fill="$edgeColor""""
            arrowType == Arrow.DELTA_TYPE -> """type="TRIANGLE" stroke="$edgeColor" fill="$edgeColor""""
            arrowType == Arrow.WHITE_DELTA_TYPE -> """type="TRIANGLE" stroke="$edgeColor" fill="WHITE""""
            arrowType == Arrow.DIAMOND_TYPE -> """type="DIAMOND"  stroke="$edgeColor" fill="$edgeColor""""
            arrowType == Arrow.WHITE_DIAMOND_TYPE -> """type="DIAMOND"  stroke="$edgeColor" fill="WHITE""""
            arrowType == Arrow.SHORT_TYPE -> """type="SHORT"    stroke="$edgeColor" fill="$edgeColor""""
            arrowType == Arrow.PLAIN_TYPE -> """type="SIMPLE"   stroke="$edgeColor" fill="$edgeColor""""
            arrowType == Arrow.CONCAVE_TYPE -> """                stroke="$edgeColor" fill="$edgeColor""""
            arrowType == Arrow.CONVEX_TYPE -> """                stroke="$edgeColor" fill="$edgeColor""""
            arrowType == Arrow.CIRCLE_TYPE -> """type="CIRCLE"   stroke="$edgeColor" fill="$edgeColor""""
            arrowType == Arrow.TRANSPARENT_CIRCLE_TYPE -> """type="CIRCLE"   stroke="$edgeColor" fill="WHITE""""

            //Make items w/ the same arrow type logically equivalent to each other
            arrowType == Arrow.DASH_TYPE ||
                    arrowType == Arrow.SKEWED_DASH_TYPE ||
                    arrowType == Arrow.T_SHAPE_TYPE ->
                """type="CROWS_FOOT_ONE"            stroke="$edgeColor" fill="$edgeColor""""

            // Each crow's foot type maps to the output type of the same name, except
            // CROWS_FOOT_OPTIONAL handled below.
            arrowType == Arrow.CROWS_FOOT_ONE_MANDATORY_TYPE -> """type="CROWS_FOOT_ONE_MANDATORY"  stroke="$edgeColor" fill="$edgeColor""""
            arrowType == Arrow.CROWS_FOOT_MANY_MANDATORY_TYPE -> """type="CROWS_FOOT_MANY_MANDATORY" stroke="$edgeColor" fill="$edgeColor""""
            arrowType == Arrow.CROWS_FOOT_ONE_OPTIONAL_TYPE -> """type="CROWS_FOOT_ONE_OPTIONAL"   stroke="$edgeColor" fill="$edgeColor""""
            arrowType == Arrow.CROWS_FOOT_MANY_OPTIONAL_TYPE -> """type="CROWS_FOOT_MANY_OPTIONAL"  stroke="$edgeColor" fill="$edgeColor""""
            arrowType == Arrow.CROWS_FOOT_ONE_TYPE -> """type="CROWS_FOOT_ONE"            stroke="$edgeColor" fill="$edgeColor""""
            arrowType == Arrow.CROWS_FOOT_MANY_TYPE -> """type="CROWS_FOOT_MANY"           stroke="$edgeColor" fill="$edgeColor""""

            // CROWS_FOOT_OPTIONAL is drawn as a white circle, the same output as
            // TRANSPARENT_CIRCLE_TYPE.
            arrowType == Arrow.CROWS_FOOT_OPTIONAL_TYPE -> """type="CIRCLE"                    stroke="$edgeColor" fill="WHITE""""
            else -> """stroke="$edgeColor" fill="$edgeColor""""
        }

        append(styleArrowType)
        return this
    }

    override fun Appendable.appendYPoint(point: YPoint, extraAttributes: String): Appendable {
        TODO("Not yet implemented")
    }

    /**
     * Writes one port element per entry of getNodePorts, separated by newlines, directly into this
     * Appendable. Each entry's index and point go to the transform together with the node's
     * bounding box position and size. Because the index is the list position, port ids here line
     * up with the ones renderEdgePortId produces.
     */
    private fun Appendable.appendNodePorts(node: DiagramNode<*>): Appendable {
        val graph: Graph2D = builder.graph
        val graphNode = builder.getNode(node)!!
        val nodeRealizer: NodeRealizer = graph.getRealizer(graphNode)

        val nodeX = nodeRealizer.boundingBox.x
        val nodeY = nodeRealizer.boundingBox.y
        val nodeWidth = nodeRealizer.boundingBox.width
        val nodeHeight = nodeRealizer.boundingBox.height

        getNodePorts(node)
            .withIndex()
            .joinTo(
                buffer = this,
                separator = "\n",
                transform = GraphmlExporterAppendNodePortsClosure(nodeX, nodeWidth, nodeY, nodeHeight, this)
            )

        return this
    }

    /**
     * Collects one absolute point per edge end attached to the node: the source point if the node
     * is the source and the target point if it is the target. A self-loop therefore contributes
     * two points, source first. The order follows the edge cursor, so both callers see the same
     * order only while the graph stays unchanged between calls. A node without edges yields an
     * empty list.
     */
    private fun getNodePorts(node: DiagramNode<*>): List<YPoint> {
        val graph: Graph2D = builder.graph
        val graphNode = builder.getNode(node)!!
        return mutableListOf<YPoint>().apply {
            val edgesCursorNode: EdgeCursor = graphNode.edges()

            while (edgesCursorNode.ok()) {
                val edge: Edge = edgesCursorNode.edge()
                if (graphNode == edge.source()) {
                    val point = graph.getSourcePointAbs(edge)
                    add(point)
                }
                if (graphNode == edge.target()) {
                    val point = graph.getTargetPointAbs(edge)
                    add(point)
                }
                // Advancing the cursor is required; without it the loop never ends.
                edgesCursorNode.next()
            }
        }
    }

    /**
     * Turns an edge endpoint into a port id by finding the first port of the endpoint whose
     * coordinates equal the given point within 0.01 on both axes. For example, a port at (100.004,
     * 50.0) matches the point (100.0, 50.0). When several edges meet the node at the same point,
     * the lowest index wins, so they share one port.
     */
    private fun renderEdgePortId(endpoint: DiagramNode<*>, edgePortCoords: YPoint): String {
        val eps = 1e-2

        // Falls back to port 0 when no port of the endpoint matches the coordinates
        val portId = getNodePorts(endpoint)
            .withIndex()
            .firstOrNull {(_, it) -> MathUtil.equals(it.x, edgePortCoords.x, eps) && MathUtil.equals(it.y, edgePortCoords.y, eps)}
            ?.index
            .let {
                buildString {appendPortId(it ?: 0)}
            }

        return portId
    }

    //XML GRAPH ELEMENT UTILITIES

    private fun getEdgeSmoothing(builder: DiagramBuilder): String {
        // Only the straight polyline provider gives a smoothing length of "0"; every other
        // provider, including unlisted ones, gives "20". The branches are compared in order by
        // equality against the service's providers.
        val edgeRealizerProvider: EdgeRealizerProvider = builder.presentationModel.settings.currentEdgeRealizerProvider

        return when (edgeRealizerProvider) {
            GraphEdgeRealizerService.getInstance().arcEdgeRealizerProvider -> "20"
            GraphEdgeRealizerService.getInstance().bezierEdgeRealizerProvider -> "20"
            GraphEdgeRealizerService.getInstance().splineEdgeRealizerProvider -> "20"

            GraphEdgeRealizerService.getInstance().quadCurveEdgeRealizerProvider -> "20"
            GraphEdgeRealizerService.getInstance().straightPolylineEdgeRealizerProvider -> "0"
            GraphEdgeRealizerService.getInstance().smoothedPolylineEdgeRealizerProvider -> "20"

            else -> "20"
        }
    }

    /**
     * Reads all remaining bytes of the stream, decodes them as UTF-8 and returns whatever string
     * the web editor service gives back for the registered content. The stream is consumed by this
     * call, so it cannot be read again afterwards without resetting it.
     */
    override fun generateUrl(renderedGraph: ByteArrayInputStream): String {
        val diagramContent = String(renderedGraph.readAllBytes(), StandardCharsets.UTF_8)
        return OpenDiagramInWebEditorService.getInstance().registerDiagramForNextRequest(diagramContent)
    }
}
