// Stand-in for the host platform's ToolWindowManagerListener: told when a project's tool window is shown.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.ToolWindow;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public interface ToolWindowManagerListener {
  Topic<ToolWindowManagerListener> TOPIC = new Topic<>("tool window events", ToolWindowManagerListener.class);

  default void toolWindowShown(@NotNull ToolWindow toolWindow) {
  }
}
