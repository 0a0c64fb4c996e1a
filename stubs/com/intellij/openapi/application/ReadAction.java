// Stand-in for the host platform's ReadAction: runs the block on the calling thread (no read lock here).
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Callable;

public final class ReadAction {
  private ReadAction() {
  }

  public static <E extends Throwable> void run(@NotNull ThrowableRunnable<E> action) throws E {
    action.run();
  }

  public static <T, E extends Throwable> T compute(@NotNull ThrowableComputable<T, E> action) throws E {
    return action.compute();
  }

  public static @NotNull <T> NonBlockingReadAction<T> nonBlocking(@NotNull Callable<? extends T> task) {
    return new NonBlockingReadAction<>(task);
  }

  public static @NotNull NonBlockingReadAction<Void> nonBlocking(@NotNull Runnable task) {
    return new NonBlockingReadAction<>(() -> {
      task.run();
      return null;
    });
  }
}
