// Stand-in for the host platform's CaretListener: told when a caret moves.
package com.intellij.openapi.editor.event;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface CaretListener extends EventListener {
  default void caretPositionChanged(@NotNull CaretEvent event) {
  }
}
