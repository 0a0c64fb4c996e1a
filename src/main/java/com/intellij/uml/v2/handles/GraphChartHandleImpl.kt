/*
 * Connects a chart to the diagram framework. initialize creates a diagram file named after the
 * chart title and this handle's identity hash. It builds a diagram for that file from an adapter
 * provider and the chart builder, points the diagram's data and presentation models back at this
 * handle, and loads the graph. The handle is registered as a child of the diagram builder, so
 * disposing the diagram disposes the handle, which notifies the chart builder's dispose listeners.
 * Conversions between chart and diagram nodes and edges go through the data model; the view handle
 * and the actions come from the chart builder.
 */
package com.intellij.uml.v2.handles

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramBuilderFactory
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.v2.actions.GraphChartCanvasRightClickAction
import com.intellij.diagram.v2.actions.GraphChartEdgeRightClickAction
import com.intellij.diagram.v2.actions.GraphChartNodeRightClickAction
import com.intellij.diagram.v2.actions.GraphChartToolbarAction
import com.intellij.diagram.v2.elements.GraphChartGroupNode
import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.diagram.v2.handles.GraphChartHierarchyHandle
import com.intellij.diagram.v2.handles.GraphChartUpdateHandle
import com.intellij.diagram.v2.handles.GraphChartUserActionsHandle
import com.intellij.diagram.v2.handles.GraphChartViewHandle
import com.intellij.openapi.Disposable
import com.intellij.openapi.graph.base.Edge
import com.intellij.openapi.graph.base.Node
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.uml.UmlVirtualFileSystem
import com.intellij.uml.UmlVirtualFileSystem.UmlVirtualFile
import com.intellij.uml.v2.GraphChartBuilderImpl
import com.intellij.uml.v2.oldapiadapters.GraphChartAdapterForDiagramDataModel
import com.intellij.uml.v2.oldapiadapters.GraphChartAdapterForDiagramEdge
import com.intellij.uml.v2.oldapiadapters.GraphChartAdapterForDiagramNode
import com.intellij.uml.v2.oldapiadapters.GraphChartAdapterForDiagramPresentationModel
import com.intellij.uml.v2.oldapiadapters.GraphChartAdapterForDiagramProvider
import com.intellij.util.graph.Network

/**
 * A chart shown through the diagram machinery: its graph goes into a diagram of [GraphChartAdapterForDiagramProvider],
 * whose builder is [diagramHandle]. Disposing the diagram disposes the chart, which tells its dispose listeners.
 */
class GraphChartHandleImpl<N, E>(private val myChartBuilder: GraphChartBuilderImpl<N, E>) :
  GraphChartHandle<N, E>, GraphChartUpdateHandle<N, E>, GraphChartHierarchyHandle<N, E>, GraphChartUserActionsHandle<N, E>, Disposable {

  /**
   * Starts as the builder's graph and is replaced on each reloadDataFromGraph call. It is set
   * before the data model reloads, because that reload takes no graph argument.
   */
  var graph: Network<N, E> = myChartBuilder.graph
    private set

  /**
   * Only initialize sets this. Reading it, or dataModel, before then throws
   * UninitializedPropertyAccessException.
   */
  lateinit var diagramHandle: DiagramBuilder
    private set

  private val myViewHandle = GraphChartViewHandleImpl(this, myChartBuilder)

  /**
   * The cast is unchecked; it holds for builders that initialize created with the adapter
   * provider.
   */
  @Suppress("UNCHECKED_CAST")
  val dataModel: GraphChartAdapterForDiagramDataModel<N, E>
    get() = diagramHandle.dataModel as GraphChartAdapterForDiagramDataModel<N, E>

  override fun getProject(): Project = myChartBuilder.project

  override fun getChartTypeName(): String = myChartBuilder.chartTypeName

  /**
   * Builds the diagram of the chart, in a diagram file of its own; to be run in a write action.
   */
  fun initialize() {
    val provider = GraphChartAdapterForDiagramProvider()
    // For example, a title Deps gives provider id, then a slash, then Deps@ followed by the hex
    // identity hash. Charts that share a title therefore usually get different files.
    val path = "${provider.id}/${myChartBuilder.chartTitle}@${Integer.toHexString(System.identityHashCode(this))}"
    val file = UmlVirtualFileSystem.getInstance().findFileByPath(path) as UmlVirtualFile
    file.presentableName = myChartBuilder.chartTitle
    file.project = project
    diagramHandle = DiagramBuilderFactory.getInstance().create(project, provider, myChartBuilder, file)
    // Both models must point at this handle before the reload below, because getChart and the
    // adapters reach the chart through the data model.
    dataModel.chart = this
    @Suppress("UNCHECKED_CAST")
    (diagramHandle.presentationModel as GraphChartAdapterForDiagramPresentationModel<N, E>).chart = this
    // Ties the handle's lifetime to the diagram: disposing the diagram builder calls dispose here.
    Disposer.register(diagramHandle, this)
    reloadDataFromGraph(graph)
  }

  /**
   * Builds the diagram again if it was never built or has been disposed.
   */
  fun restore() {
    // isInitialized covers the first call, and Disposer.isDisposed covers a diagram that has been
    // disposed since it was built.
    if (!::diagramHandle.isInitialized || Disposer.isDisposed(diagramHandle)) {
      initialize()
    }
  }

  override fun reloadDataFromGraph(graph: Network<N, E>) {
    this.graph = graph
    dataModel.reloadDataFromGraph()
    diagramHandle.update(false, true)
  }

  /**
   * checkNotNull throws IllegalStateException when the diagram builder returns no graph node for
   * this chart node; toGraphEdge below does the same for edges.
   */
  fun toGraphNode(node: N): Node = checkNotNull(diagramHandle.getNode(dataModel.toDiagramNode(node)))

  fun toGraphEdge(edge: E): Edge = checkNotNull(diagramHandle.getEdge(dataModel.toDiagramEdge(edge)))

  /**
   * The chart node a diagram node stands for, null for nodes that are no chart's.
   */
  fun fromDiagramNode(diagramNode: DiagramNode<*>): N? =
    if (diagramNode is GraphChartAdapterForDiagramNode<*, *>) dataModel.fromDiagramNode(diagramNode) else null

  /**
   * Like fromDiagramNode, this returns null for edges that belong to no chart.
   */
  fun fromDiagramEdge(diagramEdge: DiagramEdge<*>): E? =
    if (diagramEdge is GraphChartAdapterForDiagramEdge<*, *>) dataModel.fromDiagramEdge(diagramEdge) else null

  override fun asViewHandle(): GraphChartViewHandle<N, E> = myViewHandle

  override fun asUpdateHandle(): GraphChartUpdateHandle<N, E> = this

  override fun asHierarchyHandle(): GraphChartHierarchyHandle<N, E> = this

  override fun asUserActionsHandle(): GraphChartUserActionsHandle<N, E> = this

  /**
   * A chart's setup defines no groups of nodes.
   */
  override fun getAllNodeGroups(): Collection<GraphChartGroupNode<N>> = emptyList()

  override fun getToolbarActions(): List<GraphChartToolbarAction<N, E>> = myChartBuilder.toolbarActions

  override fun getActionsForNodeRightClick(): List<GraphChartNodeRightClickAction<N, E>> = myChartBuilder.actionsForNodeRightClick

  override fun getActionsForEdgeRightClick(): List<GraphChartEdgeRightClickAction<N, E>> = myChartBuilder.actionsForEdgeRightClick

  override fun getActionsForCanvasRightClick(): List<GraphChartCanvasRightClickAction<N, E>> = myChartBuilder.actionsForCanvasRightClick

  /**
   * Reached when the diagram builder is disposed, through the registration in initialize; it only
   * notifies the builder's dispose listeners.
   */
  override fun dispose() {
    myChartBuilder.disposeEventDispatcher.multicaster.chartDisposed(this)
  }
}
