/*
 * Gives what decides how a shown chart looks and reacts: zoom, the node, edge and group node
 * painters, the tooltip provider, the view settings, colour parameters and the Swing canvas
 * component. It also maps a node to its box in world coordinates and registers canvas listeners.
 */
package com.intellij.diagram.v2.handles;

import com.intellij.diagram.v2.listeners.GraphChartCanvasListener;
import com.intellij.diagram.v2.painting.GraphChartEdgePainter;
import com.intellij.diagram.v2.painting.GraphChartGroupNodePainter;
import com.intellij.diagram.v2.painting.GraphChartNodePainter;
import com.intellij.diagram.v2.painting.GraphChartTooltipProvider;
import com.intellij.diagram.v2.tweaks.GraphChartMutableViewSettings;
import com.intellij.diagram.v2.tweaks.GraphChartUIParams;
import com.intellij.openapi.Disposable;

import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Painters, colours, zoom and view settings of a shown chart.
 */
public interface GraphChartViewHandle<N, E> {
  double getZoom();

  void setZoom(double zoom);

  @NotNull
  GraphChartNodePainter<N, E> getNodePainter();

  @NotNull
  GraphChartEdgePainter<N, E> getEdgePainter();

  @NotNull
  GraphChartGroupNodePainter<N, E> getGroupNodePainter();

  @NotNull
  GraphChartTooltipProvider<N, E> getTooltipProvider();

  /**
   * Returns the mutable type, the same one that GraphChartViewSettingKtBuilder writes its layouter
   * and orientation through.
   */
  @NotNull
  GraphChartMutableViewSettings getChartViewSettings();

  @NotNull
  GraphChartUIParams<N, E> getUIParams();

  @NotNull
  JComponent getCanvasComponent();

  /**
   * The node's box in the chart's own coordinates, not the view's.
   */
  @NotNull
  Rectangle2D.Double getNodeBoundingBoxInWorld(N node);

  /**
   * The parent may be null; the boolean result of this method and of removeCanvasListener reports
   * the outcome of the call.
   */
  boolean addCanvasListener(@Nullable Disposable parent, @NotNull GraphChartCanvasListener<N, E> canvasListener);

  boolean removeCanvasListener(@NotNull GraphChartCanvasListener<N, E> canvasListener);
}
