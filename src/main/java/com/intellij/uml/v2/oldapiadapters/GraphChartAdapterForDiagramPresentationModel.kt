/*
 * Adapts a graph chart handle to the older diagram presentation-model API. Renderers, tooltips,
 * popups, popup handling, right-click action groups and settings are all answered by the chart
 * handle. Diagram nodes and edges are first mapped to chart elements through fromDiagramNode,
 * fromDiagramEdge or toGraphChartCollapsedEdge. When the input is null or has no mapping, the
 * getters return null and the handlers do nothing. The chart field must be assigned before any
 * member runs, and that includes the lazy settings adapter.
 */
package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.v2.actions.GraphChartAction
import com.intellij.openapi.actionSystem.Constraints
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.graph.builder.edges.CollapsedEdge
import com.intellij.openapi.graph.settings.GraphSettings
import com.intellij.openapi.graph.view.EditMode
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.graph.view.NodeCellRenderer
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.uml.presentation.DiagramPresentationModelImpl
import com.intellij.uml.v2.actions.wrapToAnAction
import com.intellij.uml.v2.elements.GraphChartSingleEdgeWrapper
import com.intellij.uml.v2.elements.toGraphChartCollapsedEdge
import com.intellij.uml.v2.handles.GraphChartHandleImpl

class GraphChartAdapterForDiagramPresentationModel<N, E>(graph: Graph2D, project: Project, provider: DiagramProvider<*>) :
  DiagramPresentationModelImpl(graph, project, provider) {

  /**
   * Being lateinit, reading this before it is assigned throws
   * UninitializedPropertyAccessException.
   */
  internal lateinit var chart: GraphChartHandleImpl<N, E>

  /**
   * Built once, on first access, from the view settings of the chart assigned at that moment.
   * Assigning chart again later does not rebuild it.
   */
  private val myGraphSettingsAdapter: GraphChartAdapterForGraphSettings by lazy {
    GraphChartAdapterForGraphSettings(this.chart.asViewHandle().getChartViewSettings())
  }

  override fun createRenderer(builder: DiagramBuilder): NodeCellRenderer {
    return GraphChartNodeCellRenderer(chart, builder, modificationTrackerOfViewUpdates)
  }

  override fun createRenderer(): NodeCellRenderer {
    return GraphChartNodeCellRenderer(chart, null, modificationTrackerOfViewUpdates)
  }

  override fun getNodeTooltip(node: DiagramNode<*>?): String? {
    return node?.let {
      // The inner return exits the whole method with the tooltip. If fromDiagramNode yields null,
      // the let yields null and the method returns null.
      chart.fromDiagramNode(it)?.let { n ->
        return chart.asViewHandle().getTooltipProvider().getNodeHtmlTooltip(chart, n)?.toString()
      }
    }
  }

  override fun getEdgeTooltip(edge: DiagramEdge<*>?): String? {
    return edge?.let {
      chart.fromDiagramEdge(it)?.let { e ->
        return chart.asViewHandle().getTooltipProvider().getEdgeHtmlTooltip(chart, e)?.toString()
      }
    }
  }

  override fun getNodePopup(node: DiagramNode<*>?): String? {
    return node?.let {
      chart.fromDiagramNode(it)?.let { n ->
        return chart.asViewHandle().getTooltipProvider().getNodeHtmlPopup(chart, n)?.toString()
      }
    }
  }

  /**
   * Unlike getEdgeTooltip, the chart edge is wrapped in GraphChartSingleEdgeWrapper before it
   * reaches getEdgeHtmlPopup.
   */
  override fun getEdgePopup(edge: DiagramEdge<*>?): String? {
    return edge?.let {
      chart.fromDiagramEdge(it)?.let { e ->
        return chart.asViewHandle().getTooltipProvider().getEdgeHtmlPopup(chart, GraphChartSingleEdgeWrapper(e))?.toString()
      }
    }
  }

  /**
   * Overload for collapsed edges. The edge converted by toGraphChartCollapsedEdge is passed as is,
   * and a null conversion gives a null popup.
   */
  fun getEdgePopup(edge: CollapsedEdge?): String? {
    return edge?.let {
      it.toGraphChartCollapsedEdge<E>()?.let { e ->
        return chart.asViewHandle().getTooltipProvider().getEdgeHtmlPopup(chart, e)?.toString()
      }
    }
  }

  override fun handleNodePopup(node: DiagramNode<*>?, popup: JBPopup) {
    node?.let {
      chart.fromDiagramNode(it)?.let { n ->
        return chart.asViewHandle().getTooltipProvider().handleNodePopup(chart, n, popup)
      }
    }
  }

  override fun handleEdgePopup(edge: DiagramEdge<*>?, popup: JBPopup) {
    edge?.let {
      chart.fromDiagramEdge(it)?.let { e ->
        return chart.asViewHandle().getTooltipProvider().handleEdgePopup(chart, GraphChartSingleEdgeWrapper(e), popup)
      }
    }
  }

  fun handleEdgePopup(edge: CollapsedEdge?, popup: JBPopup) {
    edge?.let {
      it.toGraphChartCollapsedEdge<E>()?.let { e ->
        return chart.asViewHandle().getTooltipProvider().handleEdgePopup(chart, e, popup)
      }
    }
  }

  /**
   * The clicked node is not consulted, so every node gets the same chart actions ahead of
   * commonActionGroup.
   */
  override fun getNodeActionGroup(info: DiagramNode<*>?): DefaultActionGroup {
    val group = commonActionGroup
    return this.prependChartActions(group, chart.asUserActionsHandle().getActionsForNodeRightClick())
  }

  override fun getEdgeActionGroup(e: DiagramEdge<*>?): DefaultActionGroup {
    val group = commonActionGroup
    return this.prependChartActions(group, chart.asUserActionsHandle().getActionsForEdgeRightClick())
  }

  override fun getPaperActionGroup(): DefaultActionGroup {
    val group = commonActionGroup
    return this.prependChartActions(group, chart.asUserActionsHandle().getActionsForCanvasRightClick())
  }

  /**
   * Adds to the group passed in and returns that same group.
   */
  private fun prependChartActions(group: DefaultActionGroup, chartActions: List<GraphChartAction<N, E>>): DefaultActionGroup {
    // Each action is inserted at FIRST, so walking the list in reverse keeps the original order at
    // the top. For [A, B, C], C is added first, then B in front of it, then A, which leaves A, B,
    // C followed by the existing entries.
    chartActions.asReversed().forEach {
      group.add(chart.wrapToAnAction(it), Constraints.FIRST)
    }
    return group
  }

  override fun getSettings(): GraphSettings {
    // This is what settings resolves to inside this class, so reads and writes go to the chart's
    // view settings.
    return myGraphSettingsAdapter
  }

  override fun customizeSettings(view: Graph2DView, editMode: EditMode) {
    // Restore the settings as they were before the base customization
    val initialSettings = settings.copy()
    super.customizeSettings(view, editMode)
    settings.setFrom(initialSettings)
  }
}
