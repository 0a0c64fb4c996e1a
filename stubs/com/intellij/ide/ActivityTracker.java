// Stand-in for the host platform's ActivityTracker: a counter bumped to make the toolbars update.
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.atomic.AtomicInteger;

public final class ActivityTracker {
  private static final ActivityTracker ourInstance = new ActivityTracker();
  private final AtomicInteger myCount = new AtomicInteger();

  public static @NotNull ActivityTracker getInstance() {
    return ourInstance;
  }

  public void inc() {
    myCount.incrementAndGet();
  }

  public int getCount() {
    return myCount.get();
  }
}
