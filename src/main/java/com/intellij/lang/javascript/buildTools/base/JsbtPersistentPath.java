package com.intellij.lang.javascript.buildTools.base;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A selected node of the task tree, stored as the ids of the nodes from the root down.
 */
public class JsbtPersistentPath {
  private final List<String> myIds;

  public JsbtPersistentPath(@NotNull List<String> ids) {
    myIds = List.copyOf(ids);
  }

  public @NotNull List<String> getIds() {
    return myIds;
  }
}
