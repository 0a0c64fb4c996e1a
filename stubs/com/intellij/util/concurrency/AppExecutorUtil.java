// Stand-in for the host platform's AppExecutorUtil: the application's shared pool of daemon threads.
package com.intellij.util.concurrency;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class AppExecutorUtil {
  private static final ScheduledExecutorService ourService = Executors.newScheduledThreadPool(4, r -> {
    Thread thread = new Thread(r, "ApplicationImpl pooled thread");
    thread.setDaemon(true);
    return thread;
  });

  private AppExecutorUtil() {
  }

  public static @NotNull ScheduledExecutorService getAppExecutorService() {
    return ourService;
  }

  public static @NotNull ScheduledExecutorService getAppScheduledExecutorService() {
    return ourService;
  }

  /**
   * An executor that runs at most {@code maxThreads} tasks at once, in the order they came.
   */
  public static @NotNull java.util.concurrent.ExecutorService createBoundedApplicationPoolExecutor(@NotNull String name, int maxThreads) {
    return new BoundedTaskExecutor(name, maxThreads);
  }
}
