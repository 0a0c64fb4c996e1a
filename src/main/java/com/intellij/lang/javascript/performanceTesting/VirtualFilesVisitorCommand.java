/*
 * Base for commands that gather matching files under the project root and run a subclass-built
 * task on batches of them in parallel. `_execute` walks the tree inside one read action, keeping
 * files that `isAcceptable` approves, and spreads them into buckets of at most `MAX_CHUNK_SIZE`
 * files. Each bucket becomes one `createTask` runnable, submitted to a pool bounded by
 * `PARALLELISM`. A background progress task polls the futures to update the fraction and to settle
 * the returned promise. Cancelling that task cancels every future.
 */
package com.intellij.lang.javascript.performanceTesting;

import com.intellij.concurrency.JobSchedulerImpl;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.ui.playback.PlaybackContext;
import com.intellij.openapi.ui.playback.commands.AbstractCommand;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public abstract class VirtualFilesVisitorCommand extends AbstractCommand {
  private static final int MAX_CHUNK_SIZE = 32;
  /**
   * Two fewer workers than the job pool allows, but at least one: a parallelism of 8 gives 6, and
   * a parallelism of 2 or less gives 1.
   */
  private static final int PARALLELISM = Math.max(1, JobSchedulerImpl.getJobPoolParallelism() - 2);

  public VirtualFilesVisitorCommand(@NotNull String text, int line) {
    super(text, line);
  }

  /**
   * When true, files outside project content or inside libraries are dropped, and a directory
   * rejected this way is not descended into.
   */
  protected boolean isContentOnly() {
    return false;
  }

  protected abstract boolean isAcceptable(@NotNull VirtualFile file);

  protected abstract @NotNull Runnable createTask(@NotNull List<VirtualFile> files, @NotNull VirtualFile root,
                                                  @NotNull PlaybackContext context);

  @Override
  protected @NotNull Promise<Object> _execute(@NotNull PlaybackContext context) {
    Project project = context.getProject();
    VirtualFile root = ProjectUtil.guessProjectDir(project);
    if (root == null) {
      return Promises.rejectedPromise("Can't find project root");
    }

    List<List<VirtualFile>> buckets = ReadAction.compute(() -> {
      List<List<VirtualFile>> filesToProcess = new ArrayList<>();
      AtomicInteger taskIndex = new AtomicInteger(0);
      VfsUtilCore.visitChildrenRecursively(root, new VirtualFileVisitor<Object>() {
        @Override
        public boolean visitFile(@NotNull VirtualFile file) {
          // The root must return true, or the traversal would stop before visiting any children.
          if (file.equals(root)) {
            return true;
          }
          // Symlinks are not followed into; returning false skips their children while traversal continues.
          if (LocalFileSystem.getInstance().isSymLink(file)) {
            return false;
          }
          if (isContentOnly() && (!ProjectFileIndex.getInstance(project).isInContent(file) ||
                                  ProjectFileIndex.getInstance(project).isInLibrary(file))) {
            return false;
          }
          // Rejected files still return true, so a directory that isn't acceptable is still
          // descended into.
          if (isAcceptable(file)) {
            synchronized (filesToProcess) {
              int i = taskIndex.getAndIncrement();
              // Files are dealt round-robin across PARALLELISM buckets, with a new group of
              // buckets every MAX_CHUNK_SIZE*PARALLELISM files. With PARALLELISM 4, files 0..127
              // land in buckets 0..3, 32 files each, and file 128 starts bucket 4. This caps each
              // bucket at MAX_CHUNK_SIZE files.
              int bucket = i % PARALLELISM + (i / (MAX_CHUNK_SIZE * PARALLELISM)) * PARALLELISM;
              // Buckets are created lazily; with this dealing order, bucket indices grow without
              // gaps.
              while (filesToProcess.size() <= bucket) {
                filesToProcess.add(new ArrayList<>());
              }
              filesToProcess.get(bucket).add(file);
            }
          }
          return true;
        }
      });
      return filesToProcess;
    });

    AsyncPromise<Object> result = new AsyncPromise<>();
    // The pool runs at most PARALLELISM tasks at once, and extra buckets wait in its queue.
    ExecutorService executorService = AppExecutorUtil.createBoundedApplicationPoolExecutor("Performance tasks", PARALLELISM);
    // All tasks are submitted before progress tracking starts. With no matching files the list is
    // empty, so the loop below resolves immediately because 0 equals 0.
    List<? extends Future<?>> futures = ContainerUtil.map(buckets, bucket -> executorService.submit(createTask(bucket, root, context)));

    AtomicBoolean isCanceled = new AtomicBoolean(false);
    Task.Backgroundable task = new Task.Backgroundable(project, JavaScriptBundle.message("progress.title.executing.performance.task.on.files")) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        indicator.setIndeterminate(false);
        while (true) {
          // Both the flag set by `onCancel` and the indicator's own state are checked, so
          // cancelling from either side rejects the promise with "Canceled".
          if (isCanceled.get() || indicator.isCanceled()) {
            indicator.cancel();
            result.setError("Canceled");
            return;
          }
          // A future counts as finished whether it completed, failed or was cancelled, so the
          // promise can resolve even if some tasks threw.
          long completed = futures.stream().filter(it -> it.isDone() || it.isCancelled()).count();
          if (completed == futures.size()) {
            result.setResult(new Object());
            return;
          }
          // Two of eight buckets finished gives a fraction of 0.25.
          indicator.setFraction((double)completed / futures.size());
          try {
            Thread.sleep(50);
          }
          catch (InterruptedException ignored) {
            result.setError("Interrupted");
            return;
          }
        }
      }

      @Override
      public void onCancel() {
        // The flag lets the polling loop in `run` notice the cancellation and reject the returned
        // promise.
        isCanceled.set(true);
        for (Future<?> future : futures) {
          future.cancel(true); // also interrupts tasks that are already running
        }
      }
    };

    ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, new BackgroundableProcessIndicator(task));

    // The caller gets the promise at once; only the background progress task settles it.
    return result;
  }
}
