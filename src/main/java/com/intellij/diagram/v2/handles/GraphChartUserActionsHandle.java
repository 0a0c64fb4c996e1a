/*
 * Lists the actions a chart offers, one list per place: the toolbar, and right-clicks on a node,
 * an edge or the empty canvas. Each list is typed to the action interface for its place.
 */
package com.intellij.diagram.v2.handles;

import com.intellij.diagram.v2.actions.GraphChartCanvasRightClickAction;
import com.intellij.diagram.v2.actions.GraphChartEdgeRightClickAction;
import com.intellij.diagram.v2.actions.GraphChartNodeRightClickAction;
import com.intellij.diagram.v2.actions.GraphChartToolbarAction;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The actions a chart offers on its toolbar and in its popup menus.
 */
public interface GraphChartUserActionsHandle<N, E> {
  /**
   * May hold toggle actions, which are a subtype of toolbar actions.
   */
  @NotNull
  List<GraphChartToolbarAction<N, E>> getToolbarActions();

  @NotNull
  List<GraphChartNodeRightClickAction<N, E>> getActionsForNodeRightClick();

  @NotNull
  List<GraphChartEdgeRightClickAction<N, E>> getActionsForEdgeRightClick();

  @NotNull
  List<GraphChartCanvasRightClickAction<N, E>> getActionsForCanvasRightClick();
}
