// Stand-in for the host platform's ConcurrencyUtil: executors with named threads.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ConcurrencyUtil {
  private ConcurrencyUtil() {
  }

  /** One daemon thread named after the executor, running the scheduled tasks. */
  public static @NotNull java.util.concurrent.ScheduledThreadPoolExecutor newSingleScheduledThreadExecutor(@NotNull String name) {
    return new java.util.concurrent.ScheduledThreadPoolExecutor(1, runnable -> {
      Thread thread = new Thread(runnable, name);
      thread.setDaemon(true);
      return thread;
    });
  }

  /** One daemon thread named after the executor, running the tasks in the order given. */
  public static @NotNull ThreadPoolExecutor newSingleThreadExecutor(@NotNull String name) {
    return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), runnable -> {
      Thread thread = new Thread(runnable, name);
      thread.setDaemon(true);
      return thread;
    });
  }
}
