/*
 * Pairs one build file's structure with the names of the tasks to run together; the name list is
 * kept as passed, not copied, so its order and any later changes belong to the caller.
 */
package com.intellij.lang.javascript.buildTools.base;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Tasks of one build file chosen to run together.
 */
public class JsbtTaskSet {
  private final JsbtFileStructure myStructure;
  private final List<String> myTaskNames;

  public JsbtTaskSet(@NotNull JsbtFileStructure structure, @NotNull List<String> taskNames) {
    myStructure = structure;
    myTaskNames = taskNames;
  }

  public @NotNull JsbtFileStructure getStructure() {
    return myStructure;
  }

  public @NotNull List<String> getTaskNames() {
    return myTaskNames;
  }
}
