/*
 * Project service that keeps, for each file, a resolve queue in which the file's reference
 * expressions inside a given text range come first. initQueue registers a holder for a file once.
 * findQueue returns that file's queue only off the dispatch thread, and only after the current
 * thread has opted in through setUseResolveQueue. Each holder builds its queue lazily and rebuilds
 * it when the cached value is no longer usable. compare-and-set makes concurrent callers settle on
 * one stored value. getInstance returns the service only while an experimental feature flag is on.
 */
package com.intellij.lang.javascript.psi.resolve.queue;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.util.SoftlyCachedValue;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Experiments;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class JSResolveQueueService {

  /**
   * Holders live in a soft map, so they can be reclaimed under memory pressure, and findQueue then
   * returns null for that file.
   */
  private final ConcurrentMap<PsiFile, JSResolveQueueHolder> myQueues = ContainerUtil.createConcurrentSoftMap();
  /**
   * This per-thread switch is false by default, so a thread uses queues only after it opts in.
   */
  private static final ThreadLocal<Boolean> USE_RESOLVE_QUEUE = ThreadLocal.withInitial(() -> false);

  public void initQueue(@NotNull PsiFile file, @NotNull TextRange range) {
    var queue = new JSResolveQueueHolder(range);
    // The first holder and its range stay, so a later call for the same file with another range
    // has no effect.
    myQueues.putIfAbsent(file, queue);
  }

  public static @Nullable JSResolveQueueService getInstance(@NotNull Project project) {
    final boolean isEnabled = Experiments.getInstance().isFeatureEnabled("js.balance.tasks.for.inspection.pass");
    // The result is null when the feature is off, so callers must check it before use.
    return isEnabled ? project.getService(JSResolveQueueService.class) : null;
  }

  public void setUseResolveQueue(boolean value) {
    USE_RESOLVE_QUEUE.set(value);
  }

  public @Nullable JSResolveQueue findQueue(@NotNull JSReferenceExpression ref) {
    // acquireLock asserts that it is off the dispatch thread, so the dispatch thread is never
    // given a queue.
    if (!USE_RESOLVE_QUEUE.get() || ApplicationManager.getApplication().isDispatchThread()) {
      return null;
    }

    var containingFile = ref.getContainingFile();
    var queue = myQueues.get(containingFile);

    return queue != null && containingFile != null
      ? queue.getQueue(ref, containingFile)
      : null;
  }

  public static class JSResolveQueueHolder {
    private final @Nullable TextRange myPriorityRange;

    private final @NotNull AtomicReference<SoftlyCachedValue<JSResolveQueue>> myQueue = new AtomicReference<>();

    public JSResolveQueueHolder(@Nullable TextRange priorityRange) {
      myPriorityRange = priorityRange;
    }

    public @Nullable JSResolveQueue getQueue(@NotNull JSReferenceExpression ref, @NotNull PsiFile containingFile) {
      var queue = myQueue.get();

      if (queue == null) {
        queue = calculateQueue(ref, containingFile);
        // If another thread stored a value first, that value is used and the one built here is
        // dropped.
        if (!myQueue.compareAndSet(null, queue)) {
          queue = myQueue.get();
          if (queue == null) {
            Logger.getInstance(JSResolveQueueHolder.class).error("Can't be null, check AtomicReference usage");
            return null;
          }
        }
      }

      // A null value means the cached queue can no longer be used, so a fresh one is built and
      // swapped in.
      var value = queue.getUpToDateOrNull();
      if (value == null) {
        var newQueue = calculateQueue(ref, containingFile);
        // Losing this swap means another thread has already replaced the stale value, so its value
        // is read instead. If that value is also unusable, the caller gets null.
        if (!myQueue.compareAndSet(queue, newQueue)) {
          queue = myQueue.get();
          if (queue == null) {
            Logger.getInstance(JSResolveQueueHolder.class).error("Can't be null, check AtomicReference usage");
            return null;
          }
        }
        else {
          queue = newQueue;
        }

        value = queue.getUpToDateOrNull();
      }

      return value;
    }

    private @NotNull SoftlyCachedValue<JSResolveQueue> calculateQueue(@NotNull JSReferenceExpression ref, @NotNull PsiFile containingFile) {
      var file = ref.getContainingFile();

      var highPriorityQueue = new ArrayList<JSReferenceExpression>();
      var lowPriorityQueue = new ArrayList<JSReferenceExpression>();
      // Only JSReferenceExpressionImpl nodes are collected, which lets JSResolveQueue cast each
      // element to that type.
      for (var expression : SyntaxTraverser.psiTraverser(file).filter(JSReferenceExpressionImpl.class)) {
        // With a priority range of 100 to 200, a reference at 150 to 160 goes high and one at 300
        // to 310 goes low. A null range puts every reference in the low list, in traversal order.
        if (myPriorityRange != null && myPriorityRange.intersects(expression.getTextRange())) {
          highPriorityQueue.add(expression);
        }
        else {
          lowPriorityQueue.add(expression);
        }
      }

      // High-priority references are put first, so the helper loop in JSResolveQueue starts with
      // them.
      highPriorityQueue.addAll(lowPriorityQueue);

      // The queue's validity is tied to the file's modification stamp through this tracker.
      return new SoftlyCachedValue<>(new JSResolveQueue(highPriorityQueue), new PsiFileModificationTracker(containingFile));
    }
  }

  private static class PsiFileModificationTracker implements ModificationTracker {
    private final PsiFile myFile;

    private PsiFileModificationTracker(@NotNull PsiFile file) {myFile = file;}

    @Override
    public long getModificationCount() {
      return myFile.getModificationStamp();
    }
  }
}
