/*
 * Backs the Kotlin DSL for setting up a chart with a chart builder. Plain properties read straight
 * from the builder and write through its setters. List properties are spread into the builder's
 * varargs setters. Painter blocks run a fresh painter builder and pass on its painter only when
 * the block set one. Listeners go to the builder together with their parent disposable. Nothing is
 * stored here, so a read returns whatever the builder holds at that moment.
 */
package com.intellij.uml.v2.dsl

import com.intellij.diagram.v2.actions.GraphChartCanvasRightClickAction
import com.intellij.diagram.v2.actions.GraphChartCreateNewNodeAction
import com.intellij.diagram.v2.actions.GraphChartDragAndDropHandler
import com.intellij.diagram.v2.actions.GraphChartEdgeRightClickAction
import com.intellij.diagram.v2.actions.GraphChartNodeRightClickAction
import com.intellij.diagram.v2.actions.GraphChartToolbarAction
import com.intellij.diagram.v2.dsl.GraphChartEdgePainterKtBuilder
import com.intellij.diagram.v2.dsl.GraphChartGroupNodePainterKtBuilder
import com.intellij.diagram.v2.dsl.GraphChartKtConfigurator
import com.intellij.diagram.v2.dsl.GraphChartNodePainterKtBuilder
import com.intellij.diagram.v2.dsl.GraphChartTooltipProviderKtBuilder
import com.intellij.diagram.v2.dsl.GraphChartViewSettingKtBuilder
import com.intellij.diagram.v2.listeners.GraphChartCanvasListener
import com.intellij.diagram.v2.listeners.GraphChartDisposeListener
import com.intellij.diagram.v2.listeners.GraphChartSelectionListener
import com.intellij.diagram.v2.tweaks.GraphChartUIParams
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.uml.v2.GraphChartBuilderImpl
import javax.swing.Icon

/**
 * [GraphChartKtConfigurator] over a chart builder: every property reads and writes the builder.
 */
internal class GraphChartKtConfiguratorImpl<N, E>(private val myBuilder: GraphChartBuilderImpl<N, E>) : GraphChartKtConfigurator<N, E> {
  override var chartTitle: String
    get() = myBuilder.chartTitle
    set(value) {
      myBuilder.setChartTitle(value)
    }

  override var chartIcon: Icon
    get() = myBuilder.chartIcon
    set(value) {
      myBuilder.setChartIcon(value)
    }

  override var chartTypeName: String
    get() = myBuilder.chartTypeName
    set(value) {
      myBuilder.setChartTypeName(value)
    }

  override fun nodePainter(init: GraphChartNodePainterKtBuilder<N, E>.() -> Unit) {
    // If the block leaves painter null, the builder keeps the node painter it already had, so an
    // empty block changes nothing.
    GraphChartNodePainterKtBuilder<N, E>().apply(init).painter?.let { myBuilder.setNodePainter(it) }
  }

  override fun edgePainter(init: GraphChartEdgePainterKtBuilder<N, E>.() -> Unit) {
    // The same rule as for node painters applies: an empty block keeps the edge painter already
    // set.
    GraphChartEdgePainterKtBuilder<N, E>().apply(init).painter?.let { myBuilder.setEdgePainter(it) }
  }

  override fun groupNodePainter(init: GraphChartGroupNodePainterKtBuilder<N, E>.() -> Unit) {
    // A group node painter is likewise passed on only when the block sets one.
    GraphChartGroupNodePainterKtBuilder<N, E>().apply(init).painter?.let { myBuilder.setGroupNodePainter(it) }
  }

  override fun tooltipProvider(init: GraphChartTooltipProviderKtBuilder<N, E>.() -> Unit) {
    // Unlike the painter blocks, the result of build() is handed to the builder with no null check
    // here.
    myBuilder.setTooltipProvider(GraphChartTooltipProviderKtBuilder<N, E>().apply(init).build())
  }

  override var toolbarActions: List<GraphChartToolbarAction<N, E>>
    get() = myBuilder.toolbarActions
    set(value) {
      // The list is copied into an array and spread as varargs. Reading the property back returns
      // whatever list the builder returns.
      myBuilder.setToolbarActions(*value.toTypedArray())
    }

  override var actionsForNodeRightClick: List<GraphChartNodeRightClickAction<N, E>>
    get() = myBuilder.actionsForNodeRightClick
    set(value) {
      myBuilder.setActionsForNodeRightClick(*value.toTypedArray())
    }

  override var actionsForEdgeRightClick: List<GraphChartEdgeRightClickAction<N, E>>
    get() = myBuilder.actionsForEdgeRightClick
    set(value) {
      myBuilder.setActionsForEdgeRightClick(*value.toTypedArray())
    }

  override var actionsForCanvasRightClick: List<GraphChartCanvasRightClickAction<N, E>>
    get() = myBuilder.actionsForCanvasRightClick
    set(value) {
      myBuilder.setActionsForCanvasRightClick(*value.toTypedArray())
    }

  override var createNewNodeActions: List<GraphChartCreateNewNodeAction<N, E>>
    get() = myBuilder.createNewNodeActions
    set(value) {
      myBuilder.setCreateNewNodeActions(*value.toTypedArray())
    }

  /**
   * The parent is passed through unchanged, null included, so the builder decides how long the
   * listener lives.
   */
  override fun addDisposeListener(parent: Disposable?, disposeListener: GraphChartDisposeListener<N, E>) {
    myBuilder.addDisposeListener(parent, disposeListener)
  }

  override fun addCanvasListener(parent: Disposable?, canvasListener: GraphChartCanvasListener<N, E>) {
    myBuilder.addCanvasListener(parent, canvasListener)
  }

  override fun addSelectionListener(parent: Disposable?, selectionListener: GraphChartSelectionListener<N, E>) {
    myBuilder.addSelectionListener(parent, selectionListener)
  }

  override fun initialViewSettings(init: GraphChartViewSettingKtBuilder.() -> Unit) {
    // The block is not run here. It is handed to the builder, wrapped in a function that builds a
    // GraphChartViewSettingKtBuilder around the settings object the builder passes in. It
    // therefore runs whenever the builder calls it.
    myBuilder.setupChartViewSettings { GraphChartViewSettingKtBuilder(it).init() }
  }

  override var uiParams: GraphChartUIParams<N, E>
    get() = myBuilder.uiParams
    set(value) {
      myBuilder.setUIParams(value)
    }

  override var dragAndDropHandler: GraphChartDragAndDropHandler<N, E>
    get() = myBuilder.dragAndDropHandler
    set(value) {
      myBuilder.setDragAndDropHandler(value)
    }

  override var dataContext: DataContext
    get() = myBuilder.dataContext
    set(value) {
      myBuilder.setDataContext(value)
    }
}
