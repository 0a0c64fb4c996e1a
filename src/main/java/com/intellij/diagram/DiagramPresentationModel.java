package com.intellij.diagram;

import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.graph.view.NodeCellRenderer;
import com.intellij.openapi.util.ModificationTracker;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a diagram is shown: its graph settings, node renderer, tooltips and the trackers of view and zoom changes.
 */
public abstract class DiagramPresentationModel {
  public abstract @NotNull GraphSettings getSettings();

  public abstract @NotNull NodeCellRenderer getRenderer();

  public abstract void update();

  public abstract void registerActions();

  public abstract @NotNull ModificationTracker getModificationTrackerOfViewUpdates();

  public abstract @Nullable ModificationTracker getModificationTrackerOfZoomChanged();

  public abstract @Nullable @Nls String getNodeTooltip(@Nullable DiagramNode<?> node);

  public @Nullable @Nls String getEdgeTooltip(@Nullable DiagramEdge<?> edge) {
    return null;
  }
}
