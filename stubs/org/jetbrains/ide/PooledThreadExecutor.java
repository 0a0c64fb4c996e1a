// Stand-in for the host platform's PooledThreadExecutor: the application's shared pool of background threads.
package org.jetbrains.ide;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PooledThreadExecutor {
  public static final ExecutorService INSTANCE = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "ApplicationImpl pooled thread");
    thread.setDaemon(true);
    return thread;
  });

  private PooledThreadExecutor() {
  }
}
