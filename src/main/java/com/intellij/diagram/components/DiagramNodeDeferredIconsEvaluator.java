/*
 * Holds deferred node icons and evaluates them later in batches. Each request queues a task and
 * restarts a 200 ms alarm, so a burst of requests becomes one run. That run drains the queue on an
 * application pool thread, evaluates each icon inside a read action, then runs the collected
 * callbacks on the EDT. In export or print mode the icon is instead evaluated at once and
 * returned. The pending list and the alarm have separate locks, and the request path takes the
 * pending-list lock before the alarm lock.
 */
package com.intellij.diagram.components;

import com.intellij.diagram.util.DiagramIconUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.graph.services.GraphExportService;
import com.intellij.openapi.graph.util.Futures;
import com.intellij.openapi.util.Iconable;
import com.intellij.util.Alarm;
import com.intellij.util.SlowOperations;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.swing.Icon;

import net.jcip.annotations.GuardedBy;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiagramNodeDeferredIconsEvaluator {
  /**
   * Delay in milliseconds between the latest request and the start of a batch.
   */
  private static final int EVALUATION_DELAY = 200;

  private final @GuardedBy("myEvaluationStartAlarmLock") @NotNull Alarm myEvaluationStartAlarm = new Alarm();
  private final @NotNull Object myEvaluationStartAlarmLock = new Object();

  private static final @NotNull DiagramNodeDeferredIconsEvaluator INSTANCE = new DiagramNodeDeferredIconsEvaluator();
  private final @GuardedBy("myPendingIconsLock") @NotNull List<MyIconEvaluationTask> myPendingIcons = new ArrayList<>();
  private final @NotNull Object myPendingIconsLock = new Object();

  public static @NotNull DiagramNodeDeferredIconsEvaluator getInstance() {
    return INSTANCE;
  }

  private DiagramNodeDeferredIconsEvaluator() {
  }

  public @Nullable Icon getUnevaluatedIcon(@NotNull final Iconable iconOwner) {
    // Asks the owner for its icon with the visibility flag; the result may still be a deferred
    // placeholder.
    return SlowOperations.allowSlowOperations(() -> iconOwner.getIcon(Iconable.ICON_FLAG_VISIBILITY));
  }
  
  public @Nullable Icon registerEvaluationOrGetReadyIcon(@NotNull final Iconable iconOwner, @Nullable Consumer<Icon> onEvaluationDone) {
    return registerEvaluationOrGetReadyIcon(getUnevaluatedIcon(iconOwner), onEvaluationDone);
  }

  public @Contract("_, _ -> param2") @Nullable Icon registerEvaluationOrGetReadyIcon(@Nullable final Icon icon,
                                                                                     @Nullable Consumer<Icon> onEvaluationDone) {
    if (icon != null) {
      if (DiagramIconUtil.isDeferred(icon)) {
        // Exported or printed images are drawn at once, so the icon is evaluated synchronously
        // here; in this branch the callback is not invoked, and the evaluated icon is the return
        // value.
        if (GraphExportService.getInstance().isExportMode() || GraphExportService.getInstance().isPrintMode()) {
          return evaluateIconNow(icon, onEvaluationDone);
        } else {
          requestIconEvaluation(icon, onEvaluationDone);
        }
      }
    }
    // For a deferred icon outside export or print mode, this is still the placeholder and the
    // callback later receives the evaluated one; null or non-deferred icons come back unchanged
    // and their callback never runs.
    return icon;
  }

  private static @NotNull Icon evaluateIconNow(@NotNull Icon icon, @Nullable Consumer<Icon> onEvaluationDone) {
    final MyIconEvaluationTask evaluationTask = new MyIconEvaluationTask(icon, onEvaluationDone);
    evaluationTask.evaluate();
    return evaluationTask.getCurrentIcon();
  }

  private void requestIconEvaluation(@NotNull Icon icon, @Nullable Consumer<Icon> onEvaluationDone) {
    synchronized (myPendingIconsLock) {
      myPendingIcons.add(new MyIconEvaluationTask(icon, onEvaluationDone));
      // Rescheduling while still holding the pending-list lock keeps the lock order the same on
      // every path.
      rescheduleIconEvaluation();
    }
  }

  private void rescheduleIconEvaluation() {
    synchronized (myEvaluationStartAlarmLock) {
      // Cancelling first pushes the batch back on every request: requests at 0, 150 and 300 ms
      // give a single run near 500 ms that covers all three.
      myEvaluationStartAlarm.cancelAllRequests();
      myEvaluationStartAlarm.addRequest(this::runDeferredIconsEvaluationAsync, EVALUATION_DELAY);
    }
  }

  private @NotNull List<MyIconEvaluationTask> retrieveIconEvaluationRequests() {
    final ArrayList<MyIconEvaluationTask> copy;
    synchronized (myPendingIconsLock) {
      // Copying and clearing under one lock means tasks added during a running batch stay queued
      // for the next run, which their own request has already scheduled.
      copy = new ArrayList<>(myPendingIcons);
      myPendingIcons.clear();
    }
    return copy;
  }

  private @NotNull CompletableFuture<Void> runDeferredIconsEvaluationAsync() {
    return CompletableFuture
      .supplyAsync(() -> {
        final List<MyIconEvaluationTask> evaluationTasks = retrieveIconEvaluationRequests();
        final ArrayList<Runnable> callbacks = new ArrayList<>();
        for (MyIconEvaluationTask task : evaluationTasks) {
          task.evaluate();
          final Consumer<Icon> callback = task.getCallback();
          if (callback != null) {
            // Callbacks are collected rather than run here so that they run on the EDT, after
            // every icon in the batch has been evaluated.
            callbacks.add(() -> callback.accept(task.getCurrentIcon()));
          }
        }
        return callbacks;
      }, AppExecutorUtil.getAppExecutorService())
      .thenAcceptAsync(callbacks -> callbacks.forEach(Runnable::run), Futures.inEdt())
      .whenComplete(Futures.logIfFailed(DiagramNodeDeferredIconsEvaluator.class));
  }

  private static final class MyIconEvaluationTask {
    /**
     * Volatile because it is written on a pool thread and read when the callback runs on the EDT.
     */
    private volatile @NotNull Icon myCurrentIcon;
    private final @Nullable Consumer<Icon> myCallback;

    private MyIconEvaluationTask(@NotNull Icon currentIcon, @Nullable Consumer<Icon> onEvaluationDone) {
      myCurrentIcon = currentIcon;
      myCallback = onEvaluationDone;
    }

    private void evaluate() {
      try {
        // If evaluation throws, the error is logged and the previous icon stays current, so the
        // callback still receives an icon.
        myCurrentIcon = ReadAction.compute(() -> DiagramIconUtil.evaluateDeferred(myCurrentIcon));
      } catch (Exception e) {
        Logger.getInstance(MyIconEvaluationTask.class).error(e);
      }
    }

    private @NotNull Icon getCurrentIcon() {
      return myCurrentIcon;
    }

    private @Nullable Consumer<Icon> getCallback() {
      return myCallback;
    }
  }
}
