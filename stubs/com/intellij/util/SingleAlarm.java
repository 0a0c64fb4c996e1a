// Stand-in for the host platform's SingleAlarm: one task run after a delay, a new request replacing a waiting one.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SingleAlarm extends Alarm {
  private final Runnable myTask;
  private final int myDelay;

  public SingleAlarm(@NotNull Runnable task, int delay, @Nullable Disposable parentDisposable) {
    this(task, delay, parentDisposable, ThreadToUse.SWING_THREAD);
  }

  public SingleAlarm(@NotNull Runnable task, int delay, @Nullable Disposable parentDisposable, @NotNull ThreadToUse threadToUse) {
    super(threadToUse, parentDisposable);
    myTask = task;
    myDelay = delay;
  }

  public SingleAlarm(@NotNull Runnable task, int delay, @NotNull ThreadToUse threadToUse, @Nullable Disposable parentDisposable) {
    this(task, delay, parentDisposable, threadToUse);
  }

  public static @NotNull SingleAlarm pooledThreadSingleAlarm(int delay, @NotNull Disposable parentDisposable, @NotNull Runnable task) {
    return new SingleAlarm(task, delay, parentDisposable, ThreadToUse.POOLED_THREAD);
  }

  public void request() {
    if (isEmpty()) addRequest(myTask, myDelay);
  }

  public void cancelAndRequest() {
    cancelAllRequests();
    addRequest(myTask, myDelay);
  }
}
