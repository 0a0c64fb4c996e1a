package com.intellij.diagram.v2.dsl

import com.intellij.diagram.v2.actions.GraphChartCanvasRightClickAction
import com.intellij.diagram.v2.actions.GraphChartCreateNewNodeAction
import com.intellij.diagram.v2.actions.GraphChartDragAndDropHandler
import com.intellij.diagram.v2.actions.GraphChartEdgeRightClickAction
import com.intellij.diagram.v2.actions.GraphChartNodeRightClickAction
import com.intellij.diagram.v2.actions.GraphChartToolbarAction
import com.intellij.diagram.v2.listeners.GraphChartCanvasListener
import com.intellij.diagram.v2.listeners.GraphChartDisposeListener
import com.intellij.diagram.v2.listeners.GraphChartSelectionListener
import com.intellij.diagram.v2.tweaks.GraphChartUIParams
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import javax.swing.Icon

/**
 * Kotlin-friendly configurator for building a graph chart configuration.
 *
 * @see [GraphChartFactory.graphChart]
 */
interface GraphChartKtConfigurator<N, E> {

  /**
   * Title of the chart that is being configured.
   */
  var chartTitle: String

  /**
   * Icon of the chart that is being configured.
   */
  var chartIcon: Icon

  /**
   * Name of the chart type that is being configured.
   */
  var chartTypeName: String

  /**
   * Allows to customize node appearance.
   *
   * @see GraphChartNodePainterKtBuilder
   */
  fun nodePainter(init: GraphChartNodePainterKtBuilder<N, E>.() -> Unit)

  /**
   * Allows to customize edge appearance.
   *
   * @see GraphChartEdgePainterKtBuilder
   */
  fun edgePainter(init: GraphChartEdgePainterKtBuilder<N, E>.() -> Unit)

  /**
   * Allows to customize group node block appearance.
   *
   * @see GraphChartGroupNodePainterKtBuilder
   */
  fun groupNodePainter(init: GraphChartGroupNodePainterKtBuilder<N, E>.() -> Unit)

  /**
   * Allows to customize tooltips.
   *
   * @see GraphChartTooltipProviderKtBuilder
   */
  fun tooltipProvider(init: GraphChartTooltipProviderKtBuilder<N, E>.() -> Unit)

  /**
   * Allows to add toolbar actions.
   *
   * @see GraphChartToolbarAction
   */
  var toolbarActions: List<GraphChartToolbarAction<N, E>>

  /**
   * Allows to add actions that appear in the popup menu when user right-clicks a node.
   *
   * @see GraphChartNodeRightClickAction
   */
  var actionsForNodeRightClick: List<GraphChartNodeRightClickAction<N, E>>

  /**
   * Allows to add actions that appear in the popup menu when user right-clicks an edge.
   *
   * @see GraphChartEdgeRightClickAction
   */
  var actionsForEdgeRightClick: List<GraphChartEdgeRightClickAction<N, E>>

  /**
   * Allows to add actions that appear in the popup menu when user right-clicks the canvas.
   *
   * @see GraphChartCanvasRightClickAction
   */
  var actionsForCanvasRightClick: List<GraphChartCanvasRightClickAction<N, E>>

  /**
   * Allows to add actions for creating a new node.
   *
   * @see GraphChartCreateNewNodeAction
   */
  var createNewNodeActions: List<GraphChartCreateNewNodeAction<N, E>>

  /**
   * Allows subscribing to dispose events.
   * See [GraphChartDisposeListener] for the full list of events.
   */
  fun addDisposeListener(parent: Disposable?, disposeListener: GraphChartDisposeListener<N, E>)

  /**
   * Allows subscribing to canvas interaction events.
   */
  fun addCanvasListener(parent: Disposable?, canvasListener: GraphChartCanvasListener<N, E>)

  /**
   * Allows subscribing to selection changes.
   */
  fun addSelectionListener(parent: Disposable?, selectionListener: GraphChartSelectionListener<N, E>)

  /**
   * Allows to configure the initial view settings.
   */
  fun initialViewSettings(init: GraphChartViewSettingKtBuilder.() -> Unit)

  /**
   * See [GraphChartUIParams]
   */
  var uiParams: GraphChartUIParams<N, E>

  /**
   * See [GraphChartDragAndDropHandler]
   */
  var dragAndDropHandler: GraphChartDragAndDropHandler<N, E>

  /**
   * See [DataContext]
   */
  var dataContext: DataContext

}
