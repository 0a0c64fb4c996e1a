// Stand-in for the host platform's RunnerLayout: the saved places of a run window's tabs, by content id.
package com.intellij.execution.ui.layout.impl;

import com.intellij.ui.content.Content;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RunnerLayout {
  private final Map<String, Object> myStates = new ConcurrentHashMap<>();

  /** Forgets the saved place of the content, so it is shown where it is added. */
  public void clearStateFor(@NotNull Content content) {
    myStates.remove(content.getDisplayName());
  }
}
