/*
 * Registers the Flow status bar widget with the platform under the widget's own ID, with a
 * localized display name for the status bar settings. Each call creates a new widget for the given
 * project and coroutine scope.
 */
package com.intellij.lang.javascript.flow.widget;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.impl.status.widget.StatusBarEditorBasedWidgetFactory;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

final class FlowJSStatusBarWidgetFactory extends StatusBarEditorBasedWidgetFactory {

  @Override
  public @NotNull String getId() {
    return FlowJSStatusBarWidget.ID;
  }

  @Override
  public @NotNull String getDisplayName() {
    return JavaScriptBundle.message("flow.js.widget.display.name");
  }

  @Override
  public @NotNull StatusBarWidget createWidget(@NotNull Project project, @NotNull CoroutineScope scope) {
    return new FlowJSStatusBarWidget(project, scope);
  }
}
