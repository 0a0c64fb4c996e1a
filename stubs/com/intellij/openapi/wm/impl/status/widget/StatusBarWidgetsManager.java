// Stand-in for the host platform's StatusBarWidgetsManager: the project's status bar widgets, made by the registered factories while they are available.
package com.intellij.openapi.wm.impl.status.widget;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.StatusBarWidgetFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
public final class StatusBarWidgetsManager implements Disposable {
  private final Project myProject;
  private final Map<StatusBarWidgetFactory, StatusBarWidget> myWidgets = new ConcurrentHashMap<>();

  public StatusBarWidgetsManager(@NotNull Project project) {
    myProject = project;
  }

  /** Creates the widget of the registered factory of this class when it became available, disposes it when no longer. */
  public void updateWidget(@NotNull Class<? extends StatusBarWidgetFactory> factoryClass) {
    for (StatusBarWidgetFactory factory : StatusBarWidgetFactory.EP_NAME.getExtensionList()) {
      if (factoryClass.isInstance(factory)) updateWidget(factory);
    }
  }

  public void updateWidget(@NotNull StatusBarWidgetFactory factory) {
    if (factory.isAvailable(myProject)) {
      myWidgets.computeIfAbsent(factory, f -> f.createWidget(myProject));
    }
    else {
      StatusBarWidget widget = myWidgets.remove(factory);
      if (widget != null) Disposer.dispose(widget);
    }
  }

  @Override
  public void dispose() {
    myWidgets.values().forEach(Disposer::dispose);
    myWidgets.clear();
  }
}
