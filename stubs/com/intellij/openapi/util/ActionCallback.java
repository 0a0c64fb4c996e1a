// Stand-in for the host platform's ActionCallback: an action that ends done or rejected, with handlers run then.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Settles only once: later setDone or setRejected calls do nothing, and runnables queued before
 * settling run in order under the object's lock.
 */
public class ActionCallback {
  public static final ActionCallback DONE = new ActionCallback(true);
  public static final ActionCallback REJECTED = new ActionCallback(false);

  private Boolean myDone;
  private final List<Runnable> myProcessed = new ArrayList<>();

  public ActionCallback() {
  }

  private ActionCallback(boolean done) {
    myDone = done;
  }

  public synchronized @NotNull ActionCallback setDone() {
    settle(true);
    return this;
  }

  public synchronized @NotNull ActionCallback setRejected() {
    settle(false);
    return this;
  }

  private void settle(boolean done) {
    if (myDone != null) return;
    myDone = done;
    for (Runnable runnable : myProcessed) runnable.run();
    myProcessed.clear();
  }

  public synchronized boolean isDone() {
    return Boolean.TRUE.equals(myDone);
  }

  public synchronized boolean isRejected() {
    return Boolean.FALSE.equals(myDone);
  }

  public @NotNull ActionCallback doWhenDone(@NotNull Runnable runnable) {
    return doWhenProcessed(() -> {
      if (isDone()) runnable.run();
    });
  }

  public synchronized @NotNull ActionCallback doWhenProcessed(@NotNull Runnable runnable) {
    if (myDone != null) runnable.run();
    else myProcessed.add(runnable);
    return this;
  }
}
