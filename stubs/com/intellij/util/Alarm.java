// Stand-in for the host platform's Alarm: runs requests after a delay, cancellably.
package com.intellij.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Alarm implements com.intellij.openapi.Disposable {
  private static final ScheduledExecutorService ourExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
    Thread thread = new Thread(runnable, "Alarm");
    thread.setDaemon(true);
    return thread;
  });

  private final List<ScheduledFuture<?>> myRequests = new ArrayList<>();
  private final java.util.Map<Runnable, ScheduledFuture<?>> myRequestsByRunnable = new java.util.HashMap<>();
  private final ThreadToUse myThreadToUse;
  private volatile boolean myDisposed;

  /** Where requests run: on Swing's event thread, or on a pooled thread. */
  public enum ThreadToUse {SWING_THREAD, POOLED_THREAD}

  public Alarm() {
    this(ThreadToUse.POOLED_THREAD, null);
  }

  public Alarm(@org.jetbrains.annotations.NotNull ThreadToUse threadToUse, @org.jetbrains.annotations.Nullable com.intellij.openapi.Disposable parentDisposable) {
    myThreadToUse = threadToUse;
  }

  public synchronized void addRequest(Runnable request, long delayMillis) {
    myRequests.removeIf(ScheduledFuture::isDone);
    myRequestsByRunnable.values().removeIf(ScheduledFuture::isDone);
    Runnable task = myThreadToUse == ThreadToUse.SWING_THREAD ? () -> javax.swing.SwingUtilities.invokeLater(request) : request;
    ScheduledFuture<?> future = ourExecutor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    myRequests.add(future);
    myRequestsByRunnable.put(request, future);
  }

  public void addRequest(Runnable request, int delayMillis) {
    addRequest(request, (long)delayMillis);
  }

  /** As above; the stand-in runs every request whatever the modality state. */
  public void addRequest(Runnable request, long delayMillis, @org.jetbrains.annotations.NotNull com.intellij.openapi.application.ModalityState modalityState) {
    addRequest(request, delayMillis);
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  /** Cancels the pending runs of this request; returns how many were cancelled. */
  public synchronized int cancelRequest(Runnable request) {
    ScheduledFuture<?> future = myRequestsByRunnable.remove(request);
    return future != null && future.cancel(false) ? 1 : 0;
  }

  /** True when no request is waiting or running. */
  public synchronized boolean isEmpty() {
    myRequests.removeIf(ScheduledFuture::isDone);
    return myRequests.isEmpty();
  }

  public synchronized int cancelAllRequests() {
    int count = 0;
    for (ScheduledFuture<?> request : myRequests) {
      if (request.cancel(false)) count++;
    }
    myRequests.clear();
    myRequestsByRunnable.clear();
    return count;
  }

  /** Cancels the pending requests. */
  @Override
  public void dispose() {
    myDisposed = true;
    cancelAllRequests();
  }
}
