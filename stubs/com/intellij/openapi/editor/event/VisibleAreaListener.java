// Stand-in for the host platform's VisibleAreaListener: hears the visible part of an editor move.
package com.intellij.openapi.editor.event;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface VisibleAreaListener {
  void visibleAreaChanged(@NotNull VisibleAreaEvent e);
}
