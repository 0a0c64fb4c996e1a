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
}
