// Stand-in for the host platform's ToolWindowFactory: fills a tool window registered under the toolWindow extension with its content.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface ToolWindowFactory {
  void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow);
}
