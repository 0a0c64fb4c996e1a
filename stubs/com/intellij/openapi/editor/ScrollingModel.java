// Stand-in for the host platform's ScrollingModel: the part of an editor that is scrolled into view.
package com.intellij.openapi.editor;

import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

public interface ScrollingModel {
  @NotNull Rectangle getVisibleArea();

  /** Hears the visible area move until the disposable goes; the stand-in's editors show their whole text, so it never moves. */
  default void addVisibleAreaListener(@NotNull com.intellij.openapi.editor.event.VisibleAreaListener listener,
                                      @NotNull com.intellij.openapi.Disposable disposable) {
  }

  /** Scrolls so that the position is shown; the stand-in's editors show their whole text, so there is nothing to scroll. */
  default void scrollTo(@NotNull LogicalPosition position, @NotNull ScrollType scrollType) {
  }

  /** Scrolls so that the caret is shown; the stand-in's editors show their whole text, so there is nothing to scroll. */
  default void scrollToCaret(@NotNull ScrollType scrollType) {
  }
}
