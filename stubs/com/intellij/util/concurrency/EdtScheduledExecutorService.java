// Stand-in for the host platform's EdtScheduledExecutorService: runs scheduled tasks on the Swing event thread.
package com.intellij.util.concurrency;

import org.jetbrains.annotations.NotNull;

import javax.swing.SwingUtilities;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A daemon timer thread waits each delay, then posts the task to the event thread; fixed delays
 * run from posting.
 */
public final class EdtScheduledExecutorService {
  private static final EdtScheduledExecutorService ourInstance = new EdtScheduledExecutorService();
  private final ScheduledExecutorService myTimer = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "EDT scheduler");
    thread.setDaemon(true);
    return thread;
  });

  public static @NotNull EdtScheduledExecutorService getInstance() {
    return ourInstance;
  }

  public @NotNull ScheduledFuture<?> scheduleWithFixedDelay(@NotNull Runnable command, long initialDelay, long delay, @NotNull TimeUnit unit) {
    return myTimer.scheduleWithFixedDelay(() -> SwingUtilities.invokeLater(command), initialDelay, delay, unit);
  }

  public @NotNull ScheduledFuture<?> schedule(@NotNull Runnable command, long delay, @NotNull TimeUnit unit) {
    return myTimer.schedule(() -> SwingUtilities.invokeLater(command), delay, unit);
  }
}
