// Stand-in for the Services view's ServiceViewManager: there is no view here, so selecting or expanding a service only
// remembers it.
package com.intellij.execution.services;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

@Service(Service.Level.PROJECT)
public final class ServiceViewManager {
  private volatile Object mySelected;
  private volatile Object myExpanded;

  public static @NotNull ServiceViewManager getInstance(@NotNull Project project) {
    return project.getService(ServiceViewManager.class);
  }

  public @NotNull Promise<Void> select(@NotNull Object service, @NotNull Class<?> contributorClass, boolean activate, boolean focus) {
    mySelected = service;
    return Promises.resolvedPromise(null);
  }

  public @NotNull Promise<Void> expand(@NotNull Object service, @NotNull Class<?> contributorClass) {
    myExpanded = service;
    return Promises.resolvedPromise(null);
  }

  public @Nullable Object getSelected() {
    return mySelected;
  }

  public @Nullable Object getExpanded() {
    return myExpanded;
  }
}
