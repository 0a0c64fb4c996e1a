// Stand-in for the host platform's BoundedTaskExecutor: runs at most a given number of tasks at once, in the order they came.
package com.intellij.util.concurrency;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BoundedTaskExecutor extends ThreadPoolExecutor {
  public BoundedTaskExecutor(@NotNull String name, int maxThreads) {
    super(maxThreads, maxThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), r -> {
      Thread thread = new Thread(r, name);
      thread.setDaemon(true);
      return thread;
    });
  }

  public boolean isEmpty() {
    return getQueue().isEmpty() && getActiveCount() == 0;
  }
}
