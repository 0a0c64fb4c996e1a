// Stand-in for the host platform's PerformanceWatcher: times work and logs how long the IDE was busy with it.
package com.intellij.diagnostic;

import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

public final class PerformanceWatcher {
  private static final Logger LOG = Logger.getInstance(PerformanceWatcher.class);

  public static @NotNull Snapshot takeSnapshot() {
    return new Snapshot(System.currentTimeMillis());
  }

  public static final class Snapshot {
    private final long myStart;

    private Snapshot(long start) {
      myStart = start;
    }

    public void logResponsivenessSinceCreation(@NotNull String activityName) {
      LOG.info(activityName + " took " + (System.currentTimeMillis() - myStart) + " ms");
    }
  }
}
