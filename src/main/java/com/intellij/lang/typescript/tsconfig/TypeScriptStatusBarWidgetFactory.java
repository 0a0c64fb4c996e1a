/*
 * Factory that registers the TypeScript status bar widget under the widget's ID, with a display
 * name from the bundle, and creates a widget bound to the given project and coroutine scope.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.impl.status.widget.StatusBarEditorBasedWidgetFactory;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

final class TypeScriptStatusBarWidgetFactory extends StatusBarEditorBasedWidgetFactory {
  @Override
  public @NotNull String getId() {
    // The factory reuses the widget's ID constant, so both refer to one key.
    return TypeScriptStatusBarWidget.ID;
  }

  @Override
  public @NotNull String getDisplayName() {
    return JavaScriptBundle.message("typescript.language.simple.name");
  }

  @Override
  public @NotNull StatusBarWidget createWidget(@NotNull Project project, @NotNull CoroutineScope scope) {
    return new TypeScriptStatusBarWidget(project, scope);
  }

}
