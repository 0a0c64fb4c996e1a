/*
 * Polls a file on the application's scheduled executor and runs a callback once the file has been
 * rewritten and its modification time stops changing. Phase one waits until the file exists with a
 * last-modified time different from a known outdated one. Phase two then compares consecutive
 * last-modified reads one interval apart, and succeeds when two reads match. Polling starts in the
 * constructor, and each run schedules at most one follow-up, so the caller never blocks. stop()
 * and the validity condition are consulted at the start of each run; every failure path only logs
 * and never runs the callback.
 */
package com.intellij.javascript.testing.coverage;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.TimeoutUtil;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

public final class FileModificationsSettledDownTracker {

  private static final Logger LOG = Logger.getInstance(FileModificationsSettledDownTracker.class);
  private final String myFilePath;
  private final int myFileExistenceChecks;
  private final int myFileExistenceCheckIntervalMillis;
  private final int myFileModificationChecks;
  private final int myFileModificationCheckIntervalMillis;
  private final BooleanSupplier myValidCondition;
  private final Runnable myFileModificationsSettledDownCallback;
  /**
   * Timestamp of the stale copy; a file still carrying exactly this value is treated as not yet
   * rewritten.
   */
  private final long myOutdatedFileLastModified;
  /**
   * Volatile because stop() is called from a different thread than the pooled threads that read
   * it.
   */
  private volatile boolean myStopped = false;
  private final long myStartTimeNano = System.nanoTime();

  public FileModificationsSettledDownTracker(@NotNull String filePath,
                                             int fileExistenceChecks,
                                             int fileExistenceCheckIntervalMillis,
                                             int fileModificationChecks,
                                             int fileModificationCheckIntervalMillis,
                                             long outdatedFileLastModified,
                                             @NotNull BooleanSupplier validCondition,
                                             @NotNull Runnable fileModificationsSettledDownCallback) {
    myFilePath = filePath;
    myFileExistenceChecks = fileExistenceChecks;
    myFileExistenceCheckIntervalMillis = fileExistenceCheckIntervalMillis;
    myFileModificationChecks = fileModificationChecks;
    myFileModificationCheckIntervalMillis = fileModificationCheckIntervalMillis;
    myOutdatedFileLastModified = outdatedFileLastModified;
    myValidCondition = validCondition;
    myFileModificationsSettledDownCallback = fileModificationsSettledDownCallback;

    // The first existence check runs one existence interval after construction.
    checkFileExistence(0);
  }

  private void checkFileExistence(int performedChecks) {
    scheduleOnPooledThread(() -> {
      if (isAborted(performedChecks)) {
        return;
      }
      // With 3 checks at 500 ms, the file is examined at about 0.5, 1.0 and 1.5 s, and the run at
      // 2.0 s (performedChecks 3) only logs and gives up.
      if (performedChecks >= myFileExistenceChecks) {
        LOG.info(getPrefix(performedChecks) + "Too long waiting for " + myFilePath + ", isFile: " + new File(myFilePath).isFile() +
                 ", lastModified: " + new File(myFilePath).lastModified() +
                 ", outdatedLastModified: " + myOutdatedFileLastModified + ", performed checks: " + myFileExistenceChecks +
                 ", delay between checks: " + myFileExistenceCheckIntervalMillis + " ms");
        return;
      }

      File file = new File(myFilePath);
      if (!file.isFile()) {
        if (LOG.isDebugEnabled()) {
          LOG.debug(getPrefix(performedChecks) + "No such file " + myFilePath);
        }
        checkFileExistence(performedChecks + 1);
        return;
      }
      long lastModified = file.lastModified();
      // An unchanged timestamp means the old file is still there, so this counts as a failed
      // existence check.
      if (lastModified == myOutdatedFileLastModified) {
        LOG.info(getPrefix(performedChecks) + "Outdated file " + myFilePath + ", lastModified: " + lastModified +
                 ", outdatedLastModified: " + myOutdatedFileLastModified);
        checkFileExistence(performedChecks + 1);
        return;
      }

      LOG.info(getPrefix(performedChecks) + "Updated file " + myFilePath + ", lastModified: " + lastModified +
               ", outdatedLastModified: " + myOutdatedFileLastModified + ", starting modification checks");

      // The first fresh timestamp seeds phase two, which compares later reads against it.
      checkFileModification(0, lastModified);
    }, myFileExistenceCheckIntervalMillis);
  }

  private void checkFileModification(int performedChecks, long prevLastModified) {
    scheduleOnPooledThread(() -> {
      if (isAborted(performedChecks)) {
        return;
      }
      File file = new File(myFilePath);
      // A file that vanishes during phase two ends tracking without the callback.
      if (!file.isFile()) {
        LOG.info(getPrefix(performedChecks) + "Not a file " + myFilePath + ", aborting");
        return;
      }

      long lastModified = file.lastModified();
      // This test comes before the limit test, so even the last run can succeed; with a limit of
      // N, up to N+1 runs happen. Example: reads t1, then t2 after 200 ms, then t2 again gives
      // success on the run with performedChecks 1.
      if (lastModified == prevLastModified) {
        LOG.info(getPrefix(performedChecks) + "File " + myFilePath + " hasn't been modified for " + myFileModificationCheckIntervalMillis +
                 " ms, lastModified: " + lastModified + ". Success!");
        myFileModificationsSettledDownCallback.run();
        return;
      }
      if (performedChecks >= myFileModificationChecks) {
        LOG.info(getPrefix(performedChecks) + "Constantly modified " + myFilePath + ", done " + myFileModificationChecks + " checks with "
                 + myFileModificationCheckIntervalMillis + " ms delay. Aborting");
        return;
      }
      if (LOG.isDebugEnabled()) {
        LOG.debug(getPrefix(performedChecks) + "Found modifications for " + myFilePath);
      }
      checkFileModification(performedChecks + 1, lastModified);
    }, myFileModificationCheckIntervalMillis);
  }

  /**
   * Because this runs only at the start of a check, stop() or a false condition takes effect at
   * the next scheduled run; a run already past this point still completes.
   */
  private boolean isAborted(int performedChecks) {
    if (myStopped) {
      LOG.info(getPrefix(performedChecks) + "Stopped, aborting");
      return true;
    }
    if (!myValidCondition.getAsBoolean()) {
      LOG.info(getPrefix(performedChecks) + "Invalid condition, aborting");
      return true;
    }

    return false;
  }

  private @NotNull String getPrefix(int performedChecks) {
    // Shows a one-based check number and the milliseconds elapsed since construction.
    return "[#" + (performedChecks + 1) + ", passed " + TimeoutUtil.getDurationMillis(myStartTimeNano) + "ms] ";
  }

  public void stop() {
    myStopped = true;
  }

  /**
   * No handle to the scheduled task is kept, so a pending run is never cancelled; stopping relies
   * on the flag checked in isAborted.
   */
  private static void scheduleOnPooledThread(final @NotNull Runnable runnable, int delayMillis) {
    AppExecutorUtil.getAppScheduledExecutorService().schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
  }
}
