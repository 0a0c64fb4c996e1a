// Stand-in for the host platform's EdtExecutorService: an executor that runs its tasks on Swing's event dispatch thread.
package com.intellij.util.concurrency;

import org.jetbrains.annotations.NotNull;

import javax.swing.SwingUtilities;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

public final class EdtExecutorService extends AbstractExecutorService {
  private static final EdtExecutorService ourInstance = new EdtExecutorService();

  private EdtExecutorService() {
  }

  public static @NotNull EdtExecutorService getInstance() {
    return ourInstance;
  }

  @Override
  public void execute(@NotNull Runnable command) {
    SwingUtilities.invokeLater(command);
  }

  /** The event dispatch thread outlives every caller, so the executor is never shut down. */
  @Override
  public void shutdown() {
  }

  @Override
  public @NotNull List<Runnable> shutdownNow() {
    return Collections.emptyList();
  }

  @Override
  public boolean isShutdown() {
    return false;
  }

  @Override
  public boolean isTerminated() {
    return false;
  }

  @Override
  public boolean awaitTermination(long timeout, @NotNull TimeUnit unit) {
    return false;
  }
}
