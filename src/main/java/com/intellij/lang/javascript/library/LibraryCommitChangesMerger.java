/*
 * Merges repeated requests to commit JSLibraryManager changes into a single commit done inside a
 * write action. Outside unit-test mode, each request cancels any pending one and schedules a new
 * commit after the configured delay, so a burst of requests leads to one commit that carries only
 * the last request's info. In unit-test mode the commit runs synchronously.
 */
package com.intellij.lang.javascript.library;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.RootsChangeRescanningInfo;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.util.Alarm;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LibraryCommitChangesMerger {

  private static final Logger LOG = Logger.getInstance(LibraryCommitChangesMerger.class);

  private final JSLibraryManager myLibraryManager;
  private final long myMergeDelayMillis;

  private final @NotNull NotNullLazyValue<Alarm> myAlarmLazyValue;

  LibraryCommitChangesMerger(final @NotNull JSLibraryManager libraryManager, final long mergeDelayMillis) {
    myLibraryManager = libraryManager;
    myMergeDelayMillis = mergeDelayMillis;
    // The alarm is created lazily and atomically on first use, runs on the Swing thread, and has
    // the library manager as its parent disposable.
    myAlarmLazyValue = NotNullLazyValue.atomicLazy(() -> new Alarm(Alarm.ThreadToUse.SWING_THREAD, myLibraryManager));
  }

  void request(@Nullable RootsChangeRescanningInfo info) {
    // Tests run the commit at once so its effect can be seen as soon as request returns.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      Runnable runnable = () -> WriteAction.run(() -> myLibraryManager.commitChanges(info));
      if (ApplicationManager.getApplication().isDispatchThread()) {
        runnable.run();
      }
      else {
        // invokeAndWait is used only when the thread has no read access; waiting on the event
        // thread while holding read access could block the write action, so that case is logged
        // and dropped.
        if (!ApplicationManager.getApplication().isReadAccessAllowed()) {
          ApplicationManager.getApplication().invokeAndWait(runnable);
        }
        else {
          LOG.error("Skipping request");
        }
      }
    }
    else {
      final Alarm alarm = myAlarmLazyValue.getValue();
      // Cancelling first is what merges the requests: an earlier pending commit and its info are
      // discarded.
      alarm.cancelAllRequests();
      alarm.addRequest(() -> WriteAction.run(() -> myLibraryManager.commitChanges(info)),myMergeDelayMillis,
                       ModalityState.nonModal());
    }
  }
}
