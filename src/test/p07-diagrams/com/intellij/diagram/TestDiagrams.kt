/*
 * Test doubles for the diagram tests: a proxy-based fake factory, a string-based provider with its
 * element manager, nodes, edges and data model, a list-backed Graph2D, and TestDiagram, which
 * joins them. TestDiagram's nodeMap and edgeMap link model nodes and edges to graph nodes and
 * edges, and its fake builder answers every lookup from these two maps. nodes() and edge() update
 * the model, the graph and the maps together, so an element added to the model by any other route
 * stays unknown to the builder until it is put into a map by hand. At construction the builder is
 * stored in the model's user data under GRAPH_BUILDER.
 */
package com.intellij.diagram

import com.intellij.openapi.graph.base.Edge
import com.intellij.openapi.graph.base.EdgeCursor
import com.intellij.openapi.graph.base.Node
import com.intellij.openapi.graph.base.NodeCursor
import com.intellij.openapi.graph.base.NodeMap
import com.intellij.openapi.graph.geom.YPoint
import com.intellij.openapi.graph.layout.EdgeLayout
import com.intellij.openapi.graph.layout.NodeLayout
import com.intellij.openapi.graph.GraphManager
import com.intellij.openapi.graph.view.Arrow
import com.intellij.openapi.graph.view.EdgeLabel
import com.intellij.openapi.graph.view.EdgeRealizer
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.graph.view.LineType
import com.intellij.openapi.graph.view.NodeRealizer
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.vfs.VirtualFile
import java.awt.geom.Rectangle2D
import java.lang.reflect.Proxy
import javax.swing.Icon

/** An object of interface [T] answering only the calls the test names; anything else fails the test. */
inline fun <reified T> fake(noinline answer: (name: String, args: List<Any?>) -> Any?): T =
  Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
    when (method.name) {
      "equals" -> proxy === args!![0]
      "hashCode" -> System.identityHashCode(proxy)
      "toString" -> "fake ${T::class.java.simpleName}"
      else -> answer(method.name, args?.toList() ?: emptyList())
    }
  } as T

/**
 * Only getName is answered, with "test". Any other call throws "Project.<name>", so a test that
 * leans on the project in some other way fails.
 */
val testProject: Project = fake { name, _ -> if (name == "getName") "test" else error("Project.$name") }

/**
 * Element manager over plain strings: a string is its own title and tooltip, and the items of a
 * node come from the mutable items map.
 */
class TestElementManager : AbstractDiagramElementManager<String>() {
  /**
   * Maps a node element to its items in the order getNodeItems returns them; tests set it before
   * building the diagram, and a missing key gives no items.
   */
  var items: Map<String, List<String>> = emptyMap()
  /**
   * Returned by findInDataContext whatever the context holds; it is null until a test sets it.
   */
  var inContext: String? = null
  override fun findInDataContext(context: com.intellij.openapi.actionSystem.DataContext): String? = inContext
  override fun isAcceptableAsNode(element: Any?): Boolean = element is String
  override fun getElementTitle(element: String?): String? = element
  override fun getNodeTooltip(element: String): String = element
  override fun getNodeItems(parent: String): Array<Any> = items[parent].orEmpty().toTypedArray()
  /**
   * Each item is shown as its toString in regular text; a null item gives a null name.
   */
  override fun getItemName(nodeElement: String?, item: Any?, builder: DiagramBuilder): com.intellij.ui.SimpleColoredText? =
    item?.let { com.intellij.ui.SimpleColoredText(it.toString(), com.intellij.ui.SimpleTextAttributes.REGULAR_ATTRIBUTES) }
}

/**
 * The class is open so that tests can override createNodeContentManager. The id defaults to
 * "Test", the key that DiagramSettingsTest uses in configuration.categories.
 */
open class TestProvider(private val id: String = "Test") : DiagramProvider<String>() {
  /**
   * One element manager per provider, pointed back at it, so that getElementManager always returns
   * the instance whose items the tests set.
   */
  private val myElementManager = TestElementManager().also { it.setUmlProvider(this) }
  override fun getID(): String = id
  override fun getPresentableName(): String = "Test diagram"
  override fun getElementManager(): TestElementManager = myElementManager
  /**
   * A string is its own qualified name, and any name resolves back to the same string.
   */
  override fun getVfsResolver(): DiagramVfsResolver<String> = object : DiagramVfsResolver<String> {
    override fun getQualifiedName(element: String?): String? = element
    override fun resolveElementByFQN(fqn: String, project: Project): String = fqn
  }
  /**
   * The relationship manager answers null for every query.
   */
  override fun getRelationshipManager(): DiagramRelationshipManager<String> = DiagramRelationshipManager { _, _, _ -> null }
  /**
   * Ignores the element, file and presentation model; each call gives a fresh, empty
   * TestDataModel.
   */
  override fun createDataModel(project: Project, element: String?, file: VirtualFile?, presentationModel: DiagramPresentationModel): DiagramDataModel<String> =
    TestDataModel(project, this)
}

/**
 * A node identified by its string name. DiagramModelTest expects equality and hash code to depend
 * on provider and element.
 */
class TestNode(provider: DiagramProvider<String>, private val name: String) : DiagramNodeBase<String>(provider) {
  override fun getIdentifyingElement(): String = name
  override fun getTooltip(): String = name
  override fun getIcon(): Icon? = null
}

/**
 * Every test edge has the DEPENDENCY relationship.
 */
class TestEdge(source: DiagramNode<String>, target: DiagramNode<String>) : DiagramEdgeBase<String>(source, target, DiagramRelationships.DEPENDENCY)

/**
 * Nodes and edges are kept in two public lists that tests read and TestDiagram appends to.
 */
class TestDataModel(project: Project, provider: DiagramProvider<String>) : DiagramDataModel<String>(project, provider) {
  val nodes = mutableListOf<DiagramNode<String>>()
  val edges = mutableListOf<DiagramEdge<String>>()

  /**
   * Returns the first node with that name, so with duplicates the earliest one wins; an unknown
   * name throws NoSuchElementException.
   */
  fun node(name: String): DiagramNode<String> = nodes.first { it.identifyingElement == name }

  /**
   * Both names must already be nodes, or node() throws before anything is added.
   */
  fun addEdge(from: String, to: String) = edges.add(TestEdge(node(from), node(to)))

  override fun getNodes(): MutableCollection<DiagramNode<String>> = nodes
  override fun getEdges(): MutableCollection<DiagramEdge<String>> = edges
  override fun getNodeName(node: DiagramNode<String>): String = node.identifyingElement
  /**
   * A null element adds nothing and returns null. Otherwise each call creates a new TestNode, so
   * adding the same name twice leaves two equal nodes in the list.
   */
  override fun addElement(element: String?): DiagramNode<String>? =
    element?.let { TestNode(provider, it) }?.also { nodes.add(it) }
  override fun removeNode(node: DiagramNode<String>) {
    // Only the node is removed; edges that touch it stay in the edge list.
    nodes.remove(node)
  }
  override fun removeEdge(edge: DiagramEdge<String>) {
    edges.remove(edge)
  }
  /**
   * Returns the tracker field inherited from DiagramDataModel.
   */
  override fun getModificationTracker(): ModificationTracker = myModificationTracker
  override fun dispose() {}
}

/** A graph held in lists: nodes with boxes, straight edges, a selection. */
class TestGraph : Graph2D {
  /**
   * The index is the node count when the node is created; indices are not renumbered when a node
   * is removed.
   */
  inner class TestGraphNode(val index: Int) : Node {
    /**
     * Scans every edge and keeps those with this node at either end; a self-loop is listed once.
     */
    override fun edges(): EdgeCursor = cursor(edgeList.filter { it.source() === this || it.target() === this })
    override fun index(): Int = index
    override fun getGraph(): com.intellij.openapi.graph.base.Graph = this@TestGraph
  }

  /**
   * Holds only its two ends; getRealizer(edge) builds a realizer for it on each call.
   */
  inner class TestGraphEdge(private val source: Node, private val target: Node) : Edge {
    override fun source(): Node = source
    override fun target(): Node = target
  }

  /**
   * A box given by its top-left corner and size, 80 by 30 unless stated. For example, at left 100
   * and top 50 the centre is (140, 65).
   */
  inner class TestNodeRealizer(private val node: Node, var left: Double, var top: Double, var w: Double = 80.0, var h: Double = 30.0) : NodeRealizer {
    override fun getNode(): Node = node
    override fun getX(): Double = left
    override fun getY(): Double = top
    override fun getWidth(): Double = w
    override fun getHeight(): Double = h
    override fun getCenterX(): Double = left + w / 2
    override fun getCenterY(): Double = top + h / 2
    override fun getBoundingBox(): Rectangle2D = Rectangle2D.Double(left, top, w, h)
    /**
     * Rectangle2D.contains counts the left and top edges as inside and the right and bottom edges
     * as outside.
     */
    override fun contains(px: Double, py: Double): Boolean = boundingBox.contains(px, py)
    override fun isVisible(): Boolean = true
    /**
     * The copy has its own fields, so moving it does not move the original.
     */
    override fun createCopy(): NodeRealizer = TestNodeRealizer(node, left, top, w, h)
  }

  /**
   * Holds nodes in creation order; nodes() and getNodeArray return them in this order.
   */
  val nodeList = mutableListOf<Node>()
  val edgeList = mutableListOf<Edge>()
  /**
   * Entries stay after removeNode, so a removed node's box still counts in getBoundingBox.
   */
  val realizers = mutableMapOf<Node, TestNodeRealizer>()
  /**
   * Holds nodes and edges together; removing a node does not clear its entry.
   */
  val selected = mutableSetOf<Any>()
  /**
   * Bend points per edge; a missing entry means the edge has no bends.
   */
  val edgeBends = mutableMapOf<Edge, MutableList<YPoint>>()

  /**
   * ok() turns false once the index passes the end; edge() may only be called while ok() is true.
   */
  private fun cursor(items: List<Edge>): EdgeCursor = object : EdgeCursor {
    var i = 0
    override fun ok() = i < items.size
    override fun next() { i++ }
    override fun edge(): Edge = items[i]
  }

  private fun nodeCursor(items: List<Node>): NodeCursor = object : NodeCursor {
    var i = 0
    override fun ok() = i < items.size
    override fun next() { i++ }
    override fun node(): Node = items[i]
  }

  /**
   * The index is the size before the add. The box is placed at x = 100 × the new size, so the
   * first node sits at (100, 50) and the second at (200, 50), 20 apart, because each is 80 wide.
   */
  override fun createNode(): Node = TestGraphNode(nodeList.size).also {
    nodeList.add(it)
    realizers[it] = TestNodeRealizer(it, 100.0 * nodeList.size, 50.0)
  }

  /**
   * Does not check that both ends belong to this graph.
   */
  override fun createEdge(source: Node, target: Node): Edge = TestGraphEdge(source, target).also { edgeList.add(it) }
  override fun removeNode(node: Node) {
    // Edges that touch the node go first, then the node; its realizer, selection and map entries
    // are kept.
    edgeList.removeAll { it.source() === node || it.target() === node }
    nodeList.remove(node)
  }
  override fun removeEdge(edge: Edge) {
    edgeList.remove(edge)
  }
  override fun nodes(): NodeCursor = nodeCursor(nodeList)
  override fun edges(): EdgeCursor = cursor(edgeList)
  override fun nodeCount(): Int = nodeList.size
  override fun edgeCount(): Int = edgeList.size
  /**
   * Backed by a HashMap: get returns null for a key never set, while the typed getters cast and
   * throw for it.
   */
  override fun createNodeMap(): NodeMap = object : NodeMap {
    val map = HashMap<Any, Any?>()
    override fun set(node: Any, value: Any?) { map[node] = value }
    override fun get(dataHolder: Any): Any? = map[dataHolder]
    override fun getInt(dataHolder: Any): Int = map[dataHolder] as Int
    override fun getDouble(dataHolder: Any): Double = map[dataHolder] as Double
    override fun getBool(dataHolder: Any): Boolean = map[dataHolder] as Boolean
  }
  /**
   * Copying is handed to PlainGraph2D.copyOf.
   */
  override fun createCopy(): Any = com.intellij.openapi.graph.PlainGraph2D.copyOf(this)
  /**
   * A node without a realizer throws NoSuchElementException.
   */
  override fun getRealizer(node: Node): NodeRealizer = realizers.getValue(node)
  /**
   * A new realizer on each call: a plain line with no arrow at the source and a standard arrow at
   * the target. Its points are read from edgeBends when asked, so they follow later changes.
   */
  override fun getRealizer(edge: Edge): EdgeRealizer = object : EdgeRealizer {
    override fun getLineType(): LineType = LineType.LINE_1
    override fun getSourceArrow(): Arrow = arrow(Arrow.NONE_TYPE)
    override fun getTargetArrow(): Arrow = arrow(Arrow.STANDARD_TYPE)
    override fun pointCount(): Int = edgeBends[edge].orEmpty().size
    // For an edge with no bends, any index throws, because getValue finds no entry.
    override fun getPoint(index: Int): YPoint = edgeBends.getValue(edge)[index]
    override fun labelCount(): Int = 0
    override fun getLabel(index: Int): EdgeLabel = error("no labels")
    override fun getSourceRealizer(): NodeRealizer = getRealizer(edge.source())
    override fun getTargetRealizer(): NodeRealizer = getRealizer(edge.target())
    // Both intersections are the centres of the end nodes, not points on their borders.
    override fun getSourceIntersection(): YPoint = getSourcePointAbs(edge)
    override fun getTargetIntersection(): YPoint = getTargetPointAbs(edge)
    override fun createCopy(): EdgeRealizer = error("no edge realizer copies")
  }
  private fun arrow(type: Byte): Arrow = object : Arrow {
    override fun getType(): Byte = type
    override fun getCustomName(): String? = null
  }
  /**
   * Reads the realizer's fields on each call, so a later setLocation shows through a layout object
   * already handed out.
   */
  override fun getNodeLayout(node: Node): NodeLayout = realizers.getValue(node).let { r ->
    object : NodeLayout {
      override fun getX() = r.left
      override fun getY() = r.top
      override fun getWidth() = r.w
      override fun getHeight() = r.h
    }
  }
  /**
   * The end points are always the centres of the end nodes, and setting them does nothing.
   * addPoint creates the bend list on first use, and clearPoints drops the entry, so pointCount
   * returns 0 after it.
   */
  override fun getEdgeLayout(edge: Edge): EdgeLayout = object : EdgeLayout {
    override fun getSourcePoint(): YPoint = getSourcePointAbs(edge)
    override fun getTargetPoint(): YPoint = getTargetPointAbs(edge)
    override fun setSourcePoint(point: YPoint) {}
    override fun setTargetPoint(point: YPoint) {}
    override fun pointCount(): Int = edgeBends[edge].orEmpty().size
    override fun getPoint(index: Int): YPoint = edgeBends.getValue(edge)[index]
    override fun addPoint(x: Double, y: Double) { edgeBends.getOrPut(edge) { mutableListOf() }.add(GraphManager.getGraphManager().createYPoint(x, y)) }
    override fun clearPoints() { edgeBends.remove(edge) }
  }
  override fun setLocation(node: Node, x: Double, y: Double) {
    // Moves the top-left corner; the size does not change.
    realizers.getValue(node).apply { left = x; top = y }
  }
  override fun getSourcePointAbs(edge: Edge): YPoint = realizers.getValue(edge.source()).let { GraphManager.getGraphManager().createYPoint(it.centerX, it.centerY) }
  override fun getTargetPointAbs(edge: Edge): YPoint = realizers.getValue(edge.target()).let { GraphManager.getGraphManager().createYPoint(it.centerX, it.centerY) }
  /**
   * The union of all boxes. For two default nodes at (100, 50) and (200, 50) it spans x 100 to 280
   * and y 50 to 80. An empty graph gives an empty rectangle at the origin.
   */
  override fun getBoundingBox(): Rectangle2D = realizers.values.map { it.boundingBox }.reduceOrNull { a, b -> a.createUnion(b) } ?: Rectangle2D.Double()
  override fun isSelected(node: Node): Boolean = node in selected
  override fun isSelected(edge: Edge): Boolean = edge in selected
  override fun setSelected(node: Node, value: Boolean) { if (value) selected.add(node) else selected.remove(node) }
  override fun setSelected(edge: Edge, value: Boolean) { if (value) selected.add(edge) else selected.remove(edge) }
  override fun unselectAll() = selected.clear()
  /**
   * Keeps creation order, because it filters nodeList instead of iterating the set.
   */
  override fun selectedNodes(): NodeCursor = nodeCursor(nodeList.filter { it in selected })
  override fun selectedEdges(): EdgeCursor = cursor(edgeList.filter { it in selected })
  override fun getNodeArray(): Array<Node> = nodeList.toTypedArray()
  /**
   * Only nodes are selected or cleared; edges and bend points stay as they are.
   */
  override fun selectAllNodesAndBends(value: Boolean) = nodeList.forEach { setSelected(it, value) }
  override fun updateViews() {}
  override fun addView(view: com.intellij.openapi.graph.view.Graph2DView) {}
}

/** A diagram of string nodes: a data model, a graph with one node per model node, and a builder joining them. */
class TestDiagram(val provider: TestProvider = TestProvider()) {
  /**
   * Built on the shared testProject fake.
   */
  val model = TestDataModel(testProject, provider)
  val graph = TestGraph()
  /**
   * A LinkedHashMap, so getNodeObjects returns nodes in the order they were added.
   */
  val nodeMap = LinkedHashMap<DiagramNode<*>, Node>()
  val edgeMap = LinkedHashMap<DiagramEdge<*>, Edge>()
  /**
   * Null until a test sets it; the builder's getPresentationModel throws while it is null.
   */
  var presentationModel: DiagramPresentationModel? = null
  /**
   * Read and written through the builder's getZoom and setZoom.
   */
  var zoom = 1.0
  var view: com.intellij.openapi.graph.view.Graph2DView? = null

  /**
   * Answers only the methods listed; any other call throws "DiagramBuilder.<name>". getNode and
   * getEdge map model objects to graph objects, while getNodeObject and getEdgeObject scan the
   * maps for a graph object by identity. Group nodes and collapsed edges are always empty, and
   * getUserData always gives null. setZoom stores its Double argument and returns null for the
   * void call.
   */
  val builder: DiagramBuilder = fake { name, args ->
    when (name) {
      "getProject" -> testProject
      "getDataModel" -> model
      "getProvider" -> provider
      "getNodeObjects" -> nodeMap.keys.toList()
      "getEdgeObjects" -> edgeMap.keys.toList()
      "getGroupNodeObjects", "getCollapsedEdgeObjects" -> emptyList<Any>()
      "getGraph" -> graph
      "getNode" -> nodeMap[args[0]]
      "getEdge" -> edgeMap[args[0]]
      "getNodeObject" -> nodeMap.entries.firstOrNull { it.value === args[0] }?.key
      "getEdgeObject" -> edgeMap.entries.firstOrNull { it.value === args[0] }?.key
      "getPresentationModel" -> presentationModel ?: error("no presentation model")
      "getView" -> view ?: error("no view")
      "getZoom" -> zoom
      "setZoom" -> { zoom = args[0] as Double; null }
      "getUserData" -> null
      "getColorScheme" -> com.intellij.openapi.editor.colors.EditorColorsManager.getInstance().globalScheme
      else -> error("DiagramBuilder.$name")
    }
  }

  init {
    // Stores the builder in the model's user data under GRAPH_BUILDER, so code that holds only the
    // model can reach the graph.
    model.putUserData(DiagramDataKeys.GRAPH_BUILDER, builder)
  }

  /**
   * Names should be distinct: node(name) returns the first match, and equal TestNodes share one
   * key in nodeMap.
   */
  fun nodes(vararg names: String) = names.forEach { name ->
    val node = model.addElement(name)!!
    // Each model node gets a fresh graph node placed by TestGraph.createNode.
    nodeMap[node] = graph.createNode()
  }

  fun edge(from: String, to: String) {
    // Both names must have been added through nodes(), or nodeMap.getValue throws.
    model.addEdge(from, to)
    // addEdge appends, so the last edge is the one just made.
    val edge = model.edges.last()
    edgeMap[edge] = graph.createEdge(nodeMap.getValue(edge.source), nodeMap.getValue(edge.target))
  }

  /**
   * Returns the first model node with this name.
   */
  fun node(name: String): DiagramNode<String> = model.node(name)
}
