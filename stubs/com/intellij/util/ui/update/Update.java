// Stand-in for the host platform's Update: a task for a MergingUpdateQueue; queued updates with equal identities merge into the last one.
package com.intellij.util.ui.update;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public abstract class Update implements Runnable {
  private final Object myIdentity;
  private final int myPriority;

  public Update(@NotNull Object identity) {
    this(identity, 999);
  }

  public Update(@NotNull Object identity, int priority) {
    myIdentity = identity;
    myPriority = priority;
  }

  /** An update with this identity that runs the task. */
  public static @NotNull Update create(@NotNull Object identity, @NotNull Runnable task) {
    return new Update(identity) {
      @Override
      public void run() {
        task.run();
      }
    };
  }

  /** Lower runs first. */
  public int getPriority() {
    return myPriority;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof Update update && Objects.equals(myIdentity, update.myIdentity);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myIdentity);
  }
}
