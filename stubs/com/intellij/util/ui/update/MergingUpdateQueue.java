// Stand-in for the host platform's MergingUpdateQueue: updates wait the merging span, equal ones merge, then run by priority on a pooled thread.
package com.intellij.util.ui.update;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class MergingUpdateQueue implements Disposable {
  private final int myMergingTimeSpan;
  private final LinkedHashSet<Update> myScheduled = new LinkedHashSet<>();
  private volatile boolean myDisposed;

  public MergingUpdateQueue(@NotNull String name, int mergingTimeSpan, boolean isActive, @Nullable JComponent modalityStateComponent,
                            @Nullable Disposable parent) {
    myMergingTimeSpan = mergingTimeSpan;
    if (parent != null) Disposer.register(parent, this);
  }

  public MergingUpdateQueue(@NotNull String name, int mergingTimeSpan, boolean isActive, @Nullable JComponent modalityStateComponent,
                            @Nullable Disposable parent, @Nullable JComponent activationComponent, boolean executeInDispatchThread) {
    this(name, mergingTimeSpan, isActive, modalityStateComponent, parent);
  }

  /** Updates run on a pooled thread here, whatever thread is named. */
  public MergingUpdateQueue(@NotNull String name, int mergingTimeSpan, boolean isActive, @Nullable JComponent modalityStateComponent,
                            @Nullable Disposable parent, @Nullable JComponent activationComponent,
                            @NotNull com.intellij.util.Alarm.ThreadToUse thread) {
    this(name, mergingTimeSpan, isActive, modalityStateComponent, parent);
  }

  /** Each update queued here is flushed its own time span after it was added, which restarts its timer already. */
  public @NotNull MergingUpdateQueue setRestartTimerOnAdd(boolean restart) {
    return this;
  }

  public void queue(@NotNull Update update) {
    if (myDisposed) return;
    synchronized (myScheduled) {
      myScheduled.remove(update);
      myScheduled.add(update);
    }
    CompletableFuture.runAsync(this::flush, CompletableFuture.delayedExecutor(myMergingTimeSpan, TimeUnit.MILLISECONDS));
  }

  /** Runs the waiting updates now, on the calling thread. */
  public void flush() {
    List<Update> updates;
    synchronized (myScheduled) {
      updates = new ArrayList<>(myScheduled);
      myScheduled.clear();
    }
    updates.sort(Comparator.comparingInt(Update::getPriority));
    for (Update update : updates) {
      if (!myDisposed) update.run();
    }
  }

  @Override
  public void dispose() {
    myDisposed = true;
    synchronized (myScheduled) {
      myScheduled.clear();
    }
  }
}
