// Stand-in for the host platform's ProgressManager: runs tasks on the calling thread under a plain indicator.
package com.intellij.openapi.progress;

import org.jetbrains.annotations.NotNull;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();

  public static @NotNull ProgressManager getInstance() {
    return INSTANCE;
  }

  public static void checkCanceled() {
  }

  public void run(@NotNull Task task) {
    task.run(new EmptyProgressIndicator());
  }

  public <T, E extends Exception> T run(@NotNull Task.WithResult<T, E> task) throws E {
    task.run(new EmptyProgressIndicator());
    return task.getResult();
  }
}
