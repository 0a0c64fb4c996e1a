// Stand-in for the host platform's Invoker: runs tasks one at a time on a background thread until its parent is disposed.
package com.intellij.util.concurrency;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Invoker implements Disposable {
  private final ExecutorService myExecutor;

  private Invoker(@NotNull Disposable parent, @NotNull String name) {
    myExecutor = Executors.newSingleThreadExecutor(r -> {
      Thread thread = new Thread(r, name);
      thread.setDaemon(true);
      return thread;
    });
    Disposer.register(parent, this);
  }

  public static @NotNull Invoker forBackgroundThreadWithoutReadAction(@NotNull Disposable parent) {
    return new Invoker(parent, "Invoker.Background");
  }

  public @NotNull CompletableFuture<Void> invoke(@NotNull Runnable task) {
    return CompletableFuture.runAsync(task, myExecutor);
  }

  @Override
  public void dispose() {
    myExecutor.shutdownNow();
  }
}
