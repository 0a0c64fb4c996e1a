// Stand-in for the host platform's ProcessIOExecutorService: the pool of daemon threads for blocking process and socket I/O.
package com.intellij.execution.process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ProcessIOExecutorService {
  public static final ExecutorService INSTANCE = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "I/O pool");
    thread.setDaemon(true);
    return thread;
  });

  private ProcessIOExecutorService() {
  }
}
