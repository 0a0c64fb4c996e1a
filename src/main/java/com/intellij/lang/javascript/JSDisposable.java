package com.intellij.lang.javascript;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * Parent disposable of the JavaScript support: one for the application and one a project, disposed with them.
 */
@Service({Service.Level.APP, Service.Level.PROJECT})
public final class JSDisposable implements Disposable {
  public static @NotNull Disposable getInstance() {
    return ApplicationManager.getApplication().getService(JSDisposable.class);
  }

  public static @NotNull Disposable getInstance(@NotNull Project project) {
    return project.getService(JSDisposable.class);
  }

  @Override
  public void dispose() {
  }
}
