// Stand-in for the host platform's EditorMouseMotionListener: told of mouse moves and drags over an editor.
package com.intellij.openapi.editor.event;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface EditorMouseMotionListener extends EventListener {
  default void mouseMoved(@NotNull EditorMouseEvent e) {
  }

  default void mouseDragged(@NotNull EditorMouseEvent e) {
  }
}
