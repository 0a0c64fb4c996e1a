// Stand-in for the host platform's ModuleRootListener: told when the project's roots change.
package com.intellij.openapi.roots;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public interface ModuleRootListener {
  Topic<ModuleRootListener> TOPIC = new Topic<>("project root changes", ModuleRootListener.class);

  default void rootsChanged(@NotNull ModuleRootEvent event) {
  }
}
