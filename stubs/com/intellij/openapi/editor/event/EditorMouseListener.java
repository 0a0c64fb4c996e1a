// Stand-in for the host platform's EditorMouseListener: mouse presses, clicks and moves in and out of an editor.
package com.intellij.openapi.editor.event;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface EditorMouseListener extends EventListener {
  default void mousePressed(@NotNull EditorMouseEvent event) {
  }

  default void mouseClicked(@NotNull EditorMouseEvent event) {
  }

  default void mouseReleased(@NotNull EditorMouseEvent event) {
  }

  default void mouseEntered(@NotNull EditorMouseEvent event) {
  }

  default void mouseExited(@NotNull EditorMouseEvent event) {
  }
}
