// Stand-in for the host platform's ExecutionManagerImpl: lists the run windows of a project.
package com.intellij.execution.impl;

import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class ExecutionManagerImpl {
  private ExecutionManagerImpl() {
  }

  public static @NotNull List<RunContentDescriptor> getAllDescriptors(@NotNull Project project) {
    return RunContentManager.getInstance(project).getAllDescriptors();
  }
}
