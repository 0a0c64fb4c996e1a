// Stand-in for the host platform's BackgroundTaskUtil: runs a task under a progress indicator that stops with its disposable.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public final class BackgroundTaskUtil {
  private BackgroundTaskUtil() {
  }

  public static void runUnderDisposeAwareIndicator(@NotNull Disposable parent, @NotNull Runnable task) {
    task.run();
  }

  /** The application-level publisher of a topic. */
  public static @NotNull <L> L syncPublisher(@NotNull Topic<L> topic) {
    return ApplicationManager.getApplication().getMessageBus().syncPublisher(topic);
  }
}
