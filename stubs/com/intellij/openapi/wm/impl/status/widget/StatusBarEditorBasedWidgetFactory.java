// Stand-in for the host platform's StatusBarEditorBasedWidgetFactory: the factory of a widget that follows the selected editor.
package com.intellij.openapi.wm.impl.status.widget;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.StatusBarWidgetFactory;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import org.jetbrains.annotations.NotNull;

public abstract class StatusBarEditorBasedWidgetFactory implements StatusBarWidgetFactory {
  /** The widget gets a scope of its own, cancelled when the widget is disposed. */
  @Override
  public @NotNull StatusBarWidget createWidget(@NotNull Project project) {
    CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
    StatusBarWidget widget = createWidget(project, scope);
    Disposer.register(widget, () -> CoroutineScopeKt.cancel(scope, null));
    return widget;
  }
}
