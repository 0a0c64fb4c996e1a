// Stand-in for the host platform's BackgroundTaskQueue: runs its tasks one after another on a background thread (onSuccess
// or onThrowable, then onFinished, on that thread too); clear() drops the tasks that have not started.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundTaskQueue {
  private final ThreadPoolExecutor myExecutor;

  public BackgroundTaskQueue(@Nullable Project project, @NotNull String title) {
    myExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
      Thread thread = new Thread(runnable, title);
      thread.setDaemon(true);
      return thread;
    });
    myExecutor.allowCoreThreadTimeOut(true);
  }

  public void run(@NotNull Task.Backgroundable task) {
    myExecutor.execute(() -> {
      try {
        task.run(new EmptyProgressIndicator());
        task.onSuccess();
      }
      catch (ProcessCanceledException e) {
        task.onCancel();
      }
      catch (Throwable e) {
        task.onThrowable(e);
      }
      finally {
        task.onFinished();
      }
    });
  }

  public void clear() {
    myExecutor.getQueue().clear();
  }

  public boolean isEmpty() {
    return myExecutor.getQueue().isEmpty() && myExecutor.getActiveCount() == 0;
  }
}
