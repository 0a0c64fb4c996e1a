// Stand-in for the host platform's AppUIUtil: runs UI work later while the project is open.
package com.intellij.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

public final class AppUIUtil {
  private AppUIUtil() {
  }

  public static void invokeLaterIfProjectAlive(Project project, Runnable runnable) {
    ApplicationManager.getApplication().invokeLater(() -> {
      if (!project.isDisposed()) runnable.run();
    });
  }

  /** Runs the task on the event thread and waits for it. */
  public static void invokeOnEdt(@org.jetbrains.annotations.NotNull Runnable runnable) {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      javax.swing.SwingUtilities.invokeAndWait(runnable);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    catch (java.lang.reflect.InvocationTargetException e) {
      throw new RuntimeException(e.getCause());
    }
  }
}
