package com.intellij.lang.javascript.buildTools.base;

import com.intellij.openapi.project.Project;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The task tree of one build tool: build files with their tasks, shown at a layout place.
 */
public abstract class JsbtTaskTreeView {
  protected final JsbtService myService;
  protected final Project myProject;
  protected final @Nullable String myLayoutPlace;

  protected JsbtTaskTreeView(@NotNull JsbtService service, @NotNull Project project, @Nullable String layoutPlace) {
    myService = service;
    myProject = project;
    myLayoutPlace = layoutPlace;
  }

  /**
   * The text shown for a node: a task's name, or null to let the tree show the node as it is.
   */
  public @Nullable String getPresentableName(@NotNull DefaultMutableTreeNode node) {
    return getPresentableTaskName(node);
  }

  protected abstract @Nullable String getPresentableTaskName(@NotNull DefaultMutableTreeNode node);
}
