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
import com.intellij.diagram.v2.tweaks.GraphChartMutableViewSettings;
import com.intellij.diagram.v2.tweaks.GraphChartUIParams;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.NlsContexts;

import java.util.function.Consumer;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fluent builder for a chart: each setter returns a configurator so calls can be chained, and
 * finishSetup() ends the chain with the resulting configuration.
 */
public interface GraphChartConfigurator<N, E> {

  /**
   * Chart title.
   */
  @NotNull
  GraphChartConfigurator<N, E> setChartTitle(@NotNull @NlsContexts.TabTitle String name);

  /**
   * Chart icon.
   */
  @NotNull
  GraphChartConfigurator<N, E> setChartIcon(@NotNull Icon icon);

  /**
   * Chart type name.
   */
  @NotNull
  GraphChartConfigurator<N, E> setChartTypeName(@NotNull @NonNls String typeName);

  /**
   * Draws all nodes on the canvas.
   */
  @NotNull
  GraphChartConfigurator<N, E> setNodePainter(@NotNull GraphChartNodePainter<N, E> painter);

  /**
   * Draws all edges on the canvas.
   */
  @NotNull
  GraphChartConfigurator<N, E> setEdgePainter(@NotNull GraphChartEdgePainter<N, E> painter);

  /**
   * Draws grouped nodes on the canvas.
   */
  @NotNull
  GraphChartConfigurator<N, E> setGroupNodePainter(@NotNull GraphChartGroupNodePainter<N, E> painter);

  /**
   * Returns info for tooltip of nodes and edges.
   */
  @NotNull
  GraphChartConfigurator<N, E> setTooltipProvider(@NotNull GraphChartTooltipProvider<N, E> provider);

  /**
   * Adds actions to the chart toolbar.
   */
  @NotNull
  GraphChartConfigurator<N, E> setToolbarActions(GraphChartToolbarAction<N, E> @NotNull ... actions);

  /**
   * Adds actions to the node right-click.
   */
  @NotNull
  GraphChartConfigurator<N, E> setActionsForNodeRightClick(GraphChartNodeRightClickAction<N, E> @NotNull ... actions);

  /**
   * Adds actions to the edge right-click.
   */
  @NotNull
  GraphChartConfigurator<N, E> setActionsForEdgeRightClick(GraphChartEdgeRightClickAction<N, E> @NotNull ... actions);

  /**
   * Adds actions to the canvas right-click.
   */
  @NotNull
  GraphChartConfigurator<N, E> setActionsForCanvasRightClick(GraphChartCanvasRightClickAction<N, E> @NotNull ... actions);

  /**
   * Adds actions to create a new node.
   */
  @NotNull
  GraphChartConfigurator<N, E> setCreateNewNodeActions(GraphChartCreateNewNodeAction<N, E> @NotNull ... actions);

  /**
   * Adds a listener triggered on disposal of the graph chart.
   */
  @NotNull
  GraphChartConfigurator<N, E> addDisposeListener(@Nullable Disposable parentDisposable, @NotNull GraphChartDisposeListener<N, E> listener);

  /**
   * Adds listener to the chart canvas.
   */
  @NotNull
  GraphChartConfigurator<N, E> addCanvasListener(@Nullable Disposable parentDisposable, @NotNull GraphChartCanvasListener<N, E> listener);

  /**
   * Adds a listener triggered on selection changes.
   */
  @NotNull
  GraphChartConfigurator<N, E> addSelectionListener(@Nullable Disposable parentDisposable, @NotNull GraphChartSelectionListener<N, E> listener);

  /**
   * Custom chart view settings.
   */
  @NotNull
  GraphChartConfigurator<N, E> setupChartViewSettings(@NotNull Consumer<GraphChartMutableViewSettings> settingsSetup);

  /**
   * Set of custom properties for the chart relying on the nodes and edges
   */
  @NotNull
  GraphChartConfigurator<N, E> setUIParams(@NotNull GraphChartUIParams<N, E> uiParams);

  /**
   * Custom drag-n-drop action support.
   */
  @NotNull
  GraphChartConfigurator<N, E> setDragAndDropHandler(@NotNull GraphChartDragAndDropHandler<N, E> dragAndDropHandler);

  /**
   * Sets the data context later exposed by GraphChartConfiguration.getDataContext.
   */
  @NotNull
  GraphChartConfigurator<N, E> setDataContext(@NotNull DataContext dataContext);

  /**
   * Ends the chain and returns the configuration built from the values set so far.
   */
  @NotNull
  GraphChartConfiguration<N, E> finishSetup();
}
