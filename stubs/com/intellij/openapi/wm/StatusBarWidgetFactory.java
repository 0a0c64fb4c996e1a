// Stand-in for the host platform's StatusBarWidgetFactory: an extension that makes a project's status bar widget.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import kotlinx.coroutines.CoroutineScope;
import org.jetbrains.annotations.NotNull;

public interface StatusBarWidgetFactory {
  com.intellij.openapi.extensions.ExtensionPointName<StatusBarWidgetFactory> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.statusBarWidgetFactory");

  default boolean isAvailable(@NotNull Project project) {
    return true;
  }

  @NotNull String getId();

  @NotNull String getDisplayName();

  @NotNull StatusBarWidget createWidget(@NotNull Project project);

  /** A widget whose work runs in the given scope; a factory that needs none makes it without. */
  default @NotNull StatusBarWidget createWidget(@NotNull Project project, @NotNull CoroutineScope scope) {
    return createWidget(project);
  }
}
