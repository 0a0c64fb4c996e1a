// Stand-in for the host platform's StatusBarWidgetFactory: an extension that makes a project's status bar widget.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface StatusBarWidgetFactory {
  @NotNull String getId();

  @NotNull String getDisplayName();

  @NotNull StatusBarWidget createWidget(@NotNull Project project);
}
