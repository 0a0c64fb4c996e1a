/*
 * Shares the resolution of a fixed set of reference expressions among threads so that each element
 * gets one lock, and the first thread to ask for an element owns it. Later callers get the stored
 * lock once it is done. Until then, they resolve other elements that no thread has started. A
 * per-thread nesting depth bounds how far those helper resolves can recurse, since each one can
 * call acquireLock again.
 */
package com.intellij.lang.javascript.psi.resolve.queue;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.resolve.JSEvaluatorComplexityTracker;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.IntRef;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSResolveQueue {

  /**
   * Counts the nested helper resolves running on the current thread.
   */
  private static final @NotNull ThreadLocal<IntRef> QUEUE_DEPTH = ThreadLocal.withInitial(() -> new IntRef(0));
  private static final int MAX_QUEUE_DEPTH = 5;

  /**
   * Insertion order is kept, so the helper loop visits elements in the priority order of the given
   * list, and duplicates collapse.
   */
  private final @NotNull Set<JSReferenceExpression> myAllElements;
  private final @NotNull Map<JSReferenceExpression, JSResolveLock> myResolveStatus;

  public JSResolveQueue(@NotNull List<JSReferenceExpression> elements) {
    myResolveStatus = new ConcurrentHashMap<>();
    myAllElements = new LinkedHashSet<>(elements);
  }

  public boolean contains(@NotNull JSReferenceExpression ref) {
    return myAllElements.contains(ref);
  }

  @RequiresBackgroundThread
  public @Nullable JSResolveLock acquireLock(@NotNull JSReferenceExpression ref) {
    ApplicationManager.getApplication().assertIsNonDispatchThread();

    if (!myAllElements.contains(ref)) {
      Logger.getInstance(JSResolveQueue.class).error("Element is not found in this queue, no lock acquired");
      return null;
    }

    var newLock = new JSResolveLock();
    // putIfAbsent is atomic, so exactly one caller sees null and owns newLock, while every other
    // caller sees the stored lock.
    var lock = myResolveStatus.putIfAbsent(ref, newLock);
    if (lock == null) {
      return newLock;
    }

    if (lock.isDone()) {
      return lock;
    }

    var queueDepth = QUEUE_DEPTH.get();
    // Past a depth of 5, for example at 6, the method returns null without doing any more helper
    // work, which stops unbounded nesting.
    if (queueDepth.get() > MAX_QUEUE_DEPTH) {
      return null;
    }

    // while another thread resolves the requested element, resolve other not yet started elements of the queue
    for (var nextElement : myAllElements) {
      var newLockForRandom = new JSResolveLock();
      var randomLock = myResolveStatus.putIfAbsent(nextElement, newLockForRandom);
      // Only elements that no thread has claimed are resolved here, and the fresh lock is passed
      // into that resolve.
      if (randomLock == null) {
        JSEvaluatorComplexityTracker.runInNewContext(() -> {
          try {
            queueDepth.inc();
            ((JSReferenceExpressionImpl)nextElement).doMultiResolve(false, newLockForRandom);
          }
          finally {
            // Running this in finally keeps the depth correct even if the resolve throws or is
            // cancelled.
            queueDepth.set(queueDepth.get() - 1);
          }
        });

        ProgressManager.checkCanceled();
      }

      // The awaited element is checked after each step, so the loop stops as soon as the other
      // thread finishes.
      if (lock.isDone()) {
        return lock;
      }
    }
    // This is reached when the whole set has been walked and the awaited element is still not
    // done.
    return null;
  }
}
