// Stand-in for the host platform's EditorFactoryListener: told when an editor is created or released.
package com.intellij.openapi.editor.event;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface EditorFactoryListener extends EventListener {
  default void editorCreated(@NotNull EditorFactoryEvent event) {
  }

  default void editorReleased(@NotNull EditorFactoryEvent event) {
  }
}
