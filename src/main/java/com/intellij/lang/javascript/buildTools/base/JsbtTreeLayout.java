/*
 * A snapshot of the task tree shown at one layout place: the scroll pane's view position, which
 * may be null, and each selected node as its path of ids from the root down. All three values are
 * stored as passed.
 */
package com.intellij.lang.javascript.buildTools.base;

import java.awt.Point;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the task tree shown at one place looked like: its scroll position and selected nodes.
 */
public class JsbtTreeLayout {
  private final String myPlace;
  private final Point myScrollPaneViewPosition;
  private final List<JsbtPersistentPath> mySelectedPaths;

  public JsbtTreeLayout(@NotNull String place, @Nullable Point scrollPaneViewPosition, @NotNull List<JsbtPersistentPath> selectedPaths) {
    myPlace = place;
    myScrollPaneViewPosition = scrollPaneViewPosition;
    mySelectedPaths = selectedPaths;
  }

  public @NotNull String getPlace() {
    return myPlace;
  }

  public @Nullable Point getScrollPaneViewPosition() {
    return myScrollPaneViewPosition;
  }

  public @NotNull List<JsbtPersistentPath> getSelectedPaths() {
    return mySelectedPaths;
  }
}
