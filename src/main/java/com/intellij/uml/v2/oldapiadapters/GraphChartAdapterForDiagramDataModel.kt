/*
 * Adapts a graph chart to the older DiagramDataModel interface. It keeps bidirectional maps
 * between graph nodes, edges and groups and their diagram-side wrapper objects.
 * reloadDataFromGraph rebuilds these maps from the chart's graph and hierarchy handle, reusing
 * existing wrappers so their identity survives reloads. The to* and from* lookups translate in
 * either direction, and both getGroup overloads answer containment queries through a
 * member-to-group map. The chart field must be assigned before the first reload.
 */
package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.v2.elements.GraphChartCollapsedEdge
import com.intellij.diagram.v2.elements.GraphChartGroupNode
import com.intellij.diagram.v2.elements.GraphChartHierarchyNode
import com.intellij.openapi.graph.builder.NodeGroupDescriptor
import com.intellij.openapi.graph.builder.edges.CollapsedEdge
import com.intellij.openapi.util.ModificationTracker
import com.intellij.uml.v2.GraphChartBuilderImpl
import com.intellij.uml.v2.elements.GraphChartLeafNodeWrapper
import com.intellij.uml.v2.handles.GraphChartHandleImpl
import com.intellij.util.containers.BidirectionalMap

class GraphChartAdapterForDiagramDataModel<N, E>(
  chartBuilder : GraphChartBuilderImpl<N, E>,
  internal val provider: GraphChartAdapterForDiagramProvider
) :
  DiagramDataModel<Any>(chartBuilder.project, provider) {

  /**
   * Reading this before it is assigned throws UninitializedPropertyAccessException, and
   * reloadDataFromGraph reads it first.
   */
  internal lateinit var chart: GraphChartHandleImpl<N, E>;

  /**
   * The !! throws NullPointerException for any node that was not in the graph at the last reload.
   */
  internal fun toDiagramNode(node: N): GraphChartAdapterForDiagramNode<N, E> {
    return myNodes[node]!!;
  }
  internal fun toDiagramEdge(edge: E): GraphChartAdapterForDiagramEdge<N, E> {
    return myEdges[edge]!!;
  }
  internal fun toDiagramGroupNode(groupNode: GraphChartGroupNode<N>): GraphChartAdapterForDiagramGroupNode<N, E> {
    return myGroupNodes[groupNode]!!;
  }



  /**
   * Reverse lookup through the bidirectional map. The !! fails when no key maps to the wrapper,
   * and single() throws if several keys share it; a reload creates one wrapper per graph element,
   * so exactly one key is expected.
   */
  internal fun fromDiagramNode(diagramNode: DiagramNode<*>) : N =
    myNodes!!.getKeysByValue(diagramNode as GraphChartAdapterForDiagramNode<N, E>)!!.single();
  internal fun fromDiagramEdge(diagramEdge: DiagramEdge<*>) : E =
    myEdges.getKeysByValue(diagramEdge as GraphChartAdapterForDiagramEdge<N, E>)!!.single()
  internal fun fromDiagramGroupNode(diagramGroupNode: NodeGroupDescriptor) : GraphChartGroupNode<N> =
    myGroupNodes.getKeysByValue(diagramGroupNode as GraphChartAdapterForDiagramGroupNode<N, E>)!!.single()
  internal fun fromDiagramCollapsedEdge(diagramCollapsedEdge: CollapsedEdge) : GraphChartCollapsedEdge<E> =
    myCollapsedEdges.getKeysByValue(diagramCollapsedEdge)!!.single()

  override fun getNodes(): Collection<DiagramNode<Any>> = myNodes.values

  override fun getEdges(): Collection<DiagramEdge<Any>> = myEdges.values

  override fun getGroupNodes(): Collection<NodeGroupDescriptor> = myGroupNodes.values!!

  /**
   * Falls back to an empty string when the node has no tooltip.
   */
  override fun getNodeName(n: DiagramNode<Any>): String = n.tooltip ?: "";

  override fun getModificationTracker(): ModificationTracker {
    return NEVER_CHANGED
  }

  override fun addElement(element: Any?): DiagramNode<Any>? {
    return null;
  }

  override fun refreshDataModel() {
  }

  /**
   * Resolves the wrapper back to its graph node and wraps it as a leaf hierarchy key. The lookup
   * only hits when that key equals a member stored from some group's groupedNodes; otherwise, or
   * for an unknown wrapper, it returns null.
   */
  override fun getGroup(diagramNode: DiagramNode<Any>): GraphChartAdapterForDiagramGroupNode<N, E>? {
    val node = myNodes.getKeysByValue(diagramNode as GraphChartAdapterForDiagramNode<N, E>)
    if (node != null && node.size == 1) {
      val groupNode = myNodes2GroupNodes[GraphChartLeafNodeWrapper.of(node.single())];
      return if (groupNode != null) toDiagramGroupNode(groupNode) else null
    }
    return null
  }

  /**
   * The graph group itself serves as the key here, so the result is the group directly containing
   * this group, or null for an outermost or unknown group.
   */
  override fun getGroup(diagramGroupNode: NodeGroupDescriptor): NodeGroupDescriptor? {
    val gn = myGroupNodes.getKeysByValue(diagramGroupNode as GraphChartAdapterForDiagramGroupNode<N, E>)
    if ((gn != null) && (gn.size == 1)) {
      val groupNode : GraphChartGroupNode<N>? = myNodes2GroupNodes[gn.single()];
      return if (groupNode != null) toDiagramGroupNode(groupNode) else null
    }
    return null;
  }


  override fun dispose() {
  }

  /**
   * Each reload replaces these maps rather than mutating them. A values collection returned
   * earlier by getNodes or getEdges keeps the contents it had at that time.
   */
  private var myNodes = BidirectionalMap<N, GraphChartAdapterForDiagramNode<N, E>>()
  private var myEdges = BidirectionalMap<E, GraphChartAdapterForDiagramEdge<N, E>>()
  private var myGroupNodes = BidirectionalMap<GraphChartGroupNode<N>, GraphChartAdapterForDiagramGroupNode<N, E>>()
  private var myCollapsedEdges = BidirectionalMap<GraphChartCollapsedEdge<E>, CollapsedEdge>()

  /**
   * Maps each group member, leaf or group, to the group whose groupedNodes lists it.
   */
  private var myNodes2GroupNodes = BidirectionalMap<GraphChartHierarchyNode<N>, GraphChartGroupNode<N>>()


  /**
   * Nodes are rebuilt first, and myNodes is reassigned before edges are processed, because a new
   * edge wrapper looks up its endpoint wrappers in the new node map. If both endpoints of a new
   * edge A→B are also new, their wrappers already exist when the edge is wrapped.
   */
  internal fun reloadDataFromGraph() {
    val nodes: Set<N> = chart.graph.nodes();
    val newNodes = BidirectionalMap<N, GraphChartAdapterForDiagramNode<N, E>>()
    for (node in nodes) {
      // Keeps the existing wrapper for a surviving node and creates one only for new nodes; nodes
      // gone from the graph drop out with the old map.
      val diagramNode = myNodes[node] ?: GraphChartAdapterForDiagramNode(node!!, this);
      newNodes[node] = diagramNode;
    }
    myNodes = newNodes;

    val edges: Set<E> = chart.graph.edges();
    val newEdges: BidirectionalMap<E, GraphChartAdapterForDiagramEdge<N, E>> = BidirectionalMap();
    for (edge in edges) {
      val diagramEdge = myEdges[edge] ?: run {
        val edgeNodes = chart.graph.incidentNodes(edge);
        // The pair's first and second endpoints become source and target. The !! relies on every
        // edge endpoint being among the graph's nodes.
        val sourceDiagramNode = myNodes[edgeNodes.nodeU()]!!;
        val targetDiagramNode = myNodes[edgeNodes.nodeV()]!!;
        GraphChartAdapterForDiagramEdge(edge!!, sourceDiagramNode, targetDiagramNode, this);
      };
      newEdges[edge] = diagramEdge;
    }
    myEdges = newEdges;

    val hierarchyHandle = chart.asHierarchyHandle();
    val allNodeGroups = hierarchyHandle.allNodeGroups;
    val newGroupNodes: BidirectionalMap<GraphChartGroupNode<N>, GraphChartAdapterForDiagramGroupNode<N, E>> = BidirectionalMap();

    for (groupNode in allNodeGroups) {
      val _groupNode = groupNode;
      // Collects the group and all its ancestors, innermost first, by following parent links until
      // null.
      val groupNodeChain: MutableList<GraphChartGroupNode<N>> = ArrayList();
      var groupNode: GraphChartGroupNode<N>? = _groupNode;
      while (groupNode != null) {
        groupNodeChain.add(groupNode);
        groupNode = groupNode.parent;
      }

      // walk from the outermost group down, so each parent is registered before its children
      for (iii in groupNodeChain.size - 1 downTo 0) {
        // Ancestors shared by several groups are registered only once. For groups C and D both
        // under B under A, processing C adds A, B and C, and processing D then skips A and B.
        if (!newGroupNodes.containsKey(groupNodeChain[iii])) {
          val diagramGroupNode =
            myGroupNodes[groupNodeChain[iii]] ?:
            GraphChartAdapterForDiagramGroupNode(groupNodeChain[iii], newGroupNodes[groupNodeChain[iii].parent], this);
          newGroupNodes[groupNodeChain[iii]] = diagramGroupNode;
        }
      }
    }

    myGroupNodes = newGroupNodes;

    val newNodes2groupNodes = BidirectionalMap<GraphChartHierarchyNode<N>, GraphChartGroupNode<N>>();

    // A member listed by more than one group ends up mapped to whichever of those groups is
    // iterated last, since put replaces the earlier value.
    for (groupNode in myGroupNodes.keys) {
      for (node in groupNode!!.groupedNodes) {
        newNodes2groupNodes.put(node, groupNode);
      }
    }

    myNodes2GroupNodes = newNodes2groupNodes;
  }
}
