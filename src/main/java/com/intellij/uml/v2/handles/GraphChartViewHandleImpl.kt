/*
 * Gives access to the view side of a graph chart. Painters, the tooltip provider, UI params and
 * view settings are taken from the builder once and returned as they are. Zoom and node geometry
 * are passed through to the main handle's diagram handle. Canvas listeners are registered on the
 * event dispatcher supplied by the builder, so any events the dispatcher fires reach them.
 */
package com.intellij.uml.v2.handles

import com.intellij.diagram.v2.actions.GraphChartDragAndDropHandler
import com.intellij.diagram.v2.handles.GraphChartViewHandle
import com.intellij.diagram.v2.listeners.GraphChartCanvasListener
import com.intellij.diagram.v2.painting.GraphChartEdgePainter
import com.intellij.diagram.v2.painting.GraphChartGroupNodePainter
import com.intellij.diagram.v2.painting.GraphChartNodePainter
import com.intellij.diagram.v2.painting.GraphChartTooltipProvider
import com.intellij.diagram.v2.tweaks.GraphChartMutableViewSettings
import com.intellij.diagram.v2.tweaks.GraphChartUIParams
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.uml.v2.GraphChartBuilderImpl
import com.intellij.util.EventDispatcher
import java.awt.geom.Rectangle2D
import javax.swing.JComponent

/**
 * [GraphChartViewHandle] implementation utilising yFiles to manage its related properties
 */
class GraphChartViewHandleImpl<N, E>(private val myMainHandle: GraphChartHandleImpl<N, E>, chartBuilder: GraphChartBuilderImpl<N, E>)
    : GraphChartViewHandle<N, E> {
  // Transferred views
  private val myNodePainter: GraphChartNodePainter<N, E>
  private val myEdgePainter: GraphChartEdgePainter<N, E>
  private val myGroupNodePainter: GraphChartGroupNodePainter<N, E>
  private val myTooltipProvider: GraphChartTooltipProvider<N, E>
  private val myUiParams: GraphChartUIParams<N, E>
  private val myViewSettings: GraphChartMutableViewSettings
  private val myDataContext: DataContext
  private val myDndHandler: GraphChartDragAndDropHandler<N, E>
  private val myCanvasEventDispatcher: EventDispatcher<GraphChartCanvasListener<N, E>>

  /**
   * The builder's properties are read only here, so the builder must be fully configured before
   * this handle is constructed. Later changes to its properties do not reach this handle.
   */
  init {
    myNodePainter = chartBuilder.nodePainter
    myEdgePainter = chartBuilder.edgePainter
    myGroupNodePainter = chartBuilder.groupNodePainter
    myTooltipProvider = chartBuilder.tooltipProvider
    myUiParams = chartBuilder.uiParams
    myViewSettings = chartBuilder.chartViewSettings
    myDataContext = chartBuilder.dataContext
    myDndHandler = chartBuilder.dragAndDropHandler
    myCanvasEventDispatcher = chartBuilder.canvasEventDispatcher
  }

  // Geometry stuff
  override fun getZoom(): Double {
    return myMainHandle.diagramHandle.getZoom()
  }

  override fun setZoom(zoom: Double) {
    myMainHandle.diagramHandle.setZoom(zoom)
  }

  override fun getNodePainter(): GraphChartNodePainter<N, E> {
    return myNodePainter
  }

  override fun getEdgePainter(): GraphChartEdgePainter<N, E> {
    return myEdgePainter
  }

  override fun getGroupNodePainter(): GraphChartGroupNodePainter<N, E> {
    return myGroupNodePainter
  }

  override fun getTooltipProvider(): GraphChartTooltipProvider<N, E> {
    return myTooltipProvider
  }

  override fun getChartViewSettings(): GraphChartMutableViewSettings {
    return myViewSettings
  }

  override fun getUIParams(): GraphChartUIParams<N, E> {
    return myUiParams
  }

  override fun getCanvasComponent(): JComponent {
    return TODO()
  }

  /**
   * Maps the chart node to its graph node, then looks up that node's realizer in the diagram
   * graph. Its bounding box is copied into a new rectangle, so a box at x=10, y=20, w=100, h=40
   * comes back with those four values. Editing the returned rectangle leaves the realizer
   * unchanged.
   */
  override fun getNodeBoundingBoxInWorld(node: N): Rectangle2D.Double {
    return myMainHandle.diagramHandle.getGraph().getRealizer(myMainHandle.toGraphNode(node)).getBoundingBox()
      .let { Rectangle2D.Double(it.x, it.y, it.width, it.height) }
  }

  override fun addCanvasListener(parent: Disposable?, canvasListener: GraphChartCanvasListener<N, E>): Boolean {
    // Without a parent, the listener stays registered until removeCanvasListener is called. With a
    // parent, the dispatcher also removes it when that Disposable is disposed.
    if (parent == null) {
      myCanvasEventDispatcher.addListener(canvasListener)
    } else {
      myCanvasEventDispatcher.addListener(canvasListener, parent)
    }
    // Returns true in every case, even if the same listener was already registered.
    return true
  }

  /**
   * Returns true even when the listener was never registered.
   */
  override fun removeCanvasListener(canvasListener: GraphChartCanvasListener<N, E>): Boolean {
    myCanvasEventDispatcher.removeListener(canvasListener)
    return true
  }
}
