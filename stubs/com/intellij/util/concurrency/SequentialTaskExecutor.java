// Stand-in for the host platform's SequentialTaskExecutor: an executor that runs its tasks one at a time, in the order they came.
package com.intellij.util.concurrency;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ExecutorService;

public final class SequentialTaskExecutor {
  private SequentialTaskExecutor() {
  }

  public static @NotNull ExecutorService createSequentialApplicationPoolExecutor(@NotNull String name) {
    return new BoundedTaskExecutor(name, 1);
  }
}
