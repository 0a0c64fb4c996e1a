// Stand-in for the host platform's ContentManagerListener: told when tabs of a content manager change.
package com.intellij.ui.content;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface ContentManagerListener extends EventListener {
  default void contentAdded(@NotNull ContentManagerEvent event) {
  }

  default void contentRemoved(@NotNull ContentManagerEvent event) {
  }

  default void selectionChanged(@NotNull ContentManagerEvent event) {
  }
}
