// Stand-in for the host platform's ScrollingModel: the part of an editor that is scrolled into view.
package com.intellij.openapi.editor;

import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

public interface ScrollingModel {
  @NotNull Rectangle getVisibleArea();

  /** Scrolls so that the position is shown; the stand-in's editors show their whole text, so there is nothing to scroll. */
  default void scrollTo(@NotNull LogicalPosition position, @NotNull ScrollType scrollType) {
  }
}
