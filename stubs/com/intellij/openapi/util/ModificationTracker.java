// Stand-in for the host platform's ModificationTracker: a counter that grows on each change.
package com.intellij.openapi.util;

public interface ModificationTracker {
  long getModificationCount();

  ModificationTracker EVER_CHANGED = new ModificationTracker() {
    private long counter;

    @Override
    public synchronized long getModificationCount() {
      return counter++;
    }
  };

  ModificationTracker NEVER_CHANGED = () -> 0;
}
