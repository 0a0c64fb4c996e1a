package com.intellij.lang.javascript.buildTools.base;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * The tool window in which a build tool shows its task tree.
 */
public abstract class JsbtToolWindowManager {
  protected final Project myProject;
  protected final JsbtService myService;

  protected JsbtToolWindowManager(@NotNull Project project, @NotNull JsbtService service) {
    myProject = project;
    myService = service;
  }

  /**
   * Makes the tool's tool window available in the project; a tool without a tool window of its own has nothing to do.
   */
  public void setAvailable() {
  }
}
