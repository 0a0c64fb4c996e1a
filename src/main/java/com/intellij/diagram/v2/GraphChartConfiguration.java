/*
 * Read-only result of GraphChartConfigurator.finishSetup, describing one graph chart. It holds the
 * project, the Network of nodes N and edges E to draw, the title, icon and type name, and the
 * painters and tooltip provider that render the graph. It also holds the actions and listeners
 * that react to the user, plus view settings, UI params, a drag-and-drop handler and a data
 * context. Every getter is @NotNull, so an implementation must return a value even for parts that
 * were never configured, for example an empty list.
 */
package com.intellij.diagram.v2;

import com.intellij.diagram.v2.actions.GraphChartCanvasRightClickAction;
import com.intellij.diagram.v2.actions.GraphChartCreateNewNodeAction;
import com.intellij.diagram.v2.actions.GraphChartDragAndDropHandler;
import com.intellij.diagram.v2.actions.GraphChartEdgeRightClickAction;
import com.intellij.diagram.v2.actions.GraphChartNodeRightClickAction;
import com.intellij.diagram.v2.actions.GraphChartToolbarAction;
import com.intellij.diagram.v2.listeners.GraphChartCanvasListener;
import com.intellij.diagram.v2.listeners.GraphChartDisposeListener;
import com.intellij.diagram.v2.listeners.GraphChartSelectionListener;
import com.intellij.diagram.v2.painting.GraphChartEdgePainter;
import com.intellij.diagram.v2.painting.GraphChartGroupNodePainter;
import com.intellij.diagram.v2.painting.GraphChartNodePainter;
import com.intellij.diagram.v2.painting.GraphChartTooltipProvider;
import com.intellij.diagram.v2.tweaks.GraphChartUIParams;
import com.intellij.diagram.v2.tweaks.GraphChartViewSettings;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.util.graph.Network;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * N and E must match the Network returned by getGraph, because every painter, action and listener
 * here is typed on the same pair.
 */
public interface GraphChartConfiguration<N, E> {
  @NotNull
  Project getProject();

  @NlsContexts.TabTitle
  @NotNull
  String getChartTitle();

  @NotNull
  Icon getChartIcon();

  @NonNls
  @NotNull
  String getChartTypeName();

  /**
   * GraphChartConfigurator has no setter for the graph or the project, so neither can be changed
   * through the builder calls.
   */
  @NotNull
  Network<N, E> getGraph();

  @NotNull
  GraphChartNodePainter<N, E> getNodePainter();

  @NotNull
  GraphChartEdgePainter<N, E> getEdgePainter();

  @NotNull
  GraphChartGroupNodePainter<N, E> getGroupNodePainter();

  @NotNull
  GraphChartTooltipProvider<N, E> getTooltipProvider();

  /**
   * The configurator takes these as varargs, while here they come back as Lists; since null is not
   * allowed, "no toolbar actions" is an empty list.
   */
  @NotNull
  List<GraphChartToolbarAction<N, E>> getToolbarActions();

  @NotNull
  List<GraphChartNodeRightClickAction<N, E>> getActionsForNodeRightClick();

  @NotNull
  List<GraphChartEdgeRightClickAction<N, E>> getActionsForEdgeRightClick();

  @NotNull
  List<GraphChartCanvasRightClickAction<N, E>> getActionsForCanvasRightClick();

  @NotNull
  List<GraphChartCreateNewNodeAction<N, E>> getCreateNewNodeActions();

  /**
   * The configurator adds listeners one at a time, each with a nullable parent Disposable, whereas
   * this list holds only the listener objects.
   */
  @NotNull
  List<GraphChartDisposeListener<N, E>> getDisposeListeners();

  @NotNull
  List<GraphChartCanvasListener<N, E>> getCanvasListeners();

  @NotNull
  List<GraphChartSelectionListener<N, E>> getSelectionListeners();

  /**
   * The configurator shapes these only through a Consumer of GraphChartMutableViewSettings; they
   * come back here as the GraphChartViewSettings type.
   */
  @NotNull
  GraphChartViewSettings getChartViewSettings();

  @NotNull
  GraphChartUIParams<N, E> getUIParams();

  @NotNull
  GraphChartDragAndDropHandler<N, E> getDragAndDropHandler();

  @NotNull
  DataContext getDataContext();
}
