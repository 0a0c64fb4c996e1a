/*
 * Process handler standing for one HTTP request run in the run console, with no operating-system
 * process behind it. It optionally owns a nested handler for the post-processing step, which is
 * started, finished, detached and destroyed along with this one, and whose state is folded into
 * isProcessTerminated and isProcessTerminating. Callers attach progress indicators, a coroutine
 * scope, a connection disposable and the response as the run proceeds, and destroying the handler
 * cancels or disposes whichever of these are set. Actions queued before startNotify run once it is
 * called, and a normal finish is delayed when the run would otherwise end too quickly.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.httpClient.execution.common.CommonClientResponse;
import com.intellij.httpClient.execution.common.CommonClientResponseBody;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpClientRequestProcessHandler extends ProcessHandler {
  /**
   * Exit codes passed to notifyProcessTerminated by this handler and the nested one.
   */
  public static final int SUCCEED = 0;
  public static final int INTERRUPTED = 1;
  public static final int INTERRUPTED_POST_PROCESSING = 2;

  /**
   * Minimum time between start and the reported normal finish.
   */
  private static final long MINIMAL_PROCESS_DURATION_MILLIS = 300L;

  private final HttpClientTestsProcessHandler myPostProcessorHandler;
  
  /**
   * Filled by doForStartedProgress before start, then run and cleared in startNotify.
   */
  private final List<Runnable> postponedForStartedActions = new ArrayList<>();
  
  private ProgressIndicator myPostProcessorIndicator = null;
  private ProgressIndicator myPreRequestHandlerIndicator = null;
  private Disposable myConnectionDisposable = null;

  private CommonClientResponse myResponse;

  /**
   * A value of -1 means not started yet.
   */
  private final AtomicLong myProcessStartedMillis = new AtomicLong(-1);

  private Job myUrlAccessingJob;

  private CoroutineScope myCoroutineScope;

  public HttpClientRequestProcessHandler(boolean withPostProcessor) {
    // Null when there is no post-processing step, and every use below checks for null.
    myPostProcessorHandler = withPostProcessor? new HttpClientTestsProcessHandler() : null;
  }

  public void setPostProcessorIndicator(@NotNull ProgressIndicator indicator) {
    myPostProcessorIndicator = indicator;
  }

  public void setCoroutineScope(@NotNull CoroutineScope scope) {
    myCoroutineScope = scope;
    // The Job comes from the scope's context and is null if the scope carries none.
    myUrlAccessingJob = scope.getCoroutineContext().get(Job.Key);
  }

  public @Nullable Job getUrlAccessingJob() {
    return myUrlAccessingJob;
  }

  public @Nullable CoroutineScope getCoroutineScope() {
    return myCoroutineScope;
  }

  public void setConnectionDisposable(Disposable connectionDisposable) {
    myConnectionDisposable = connectionDisposable;
  }

  /**
   * Time costly action execute now if progress started, otherwise postpone it till {@link #startNotify()}
   */
  public void doForStartedProgress(@NotNull Runnable action) {
    if (isStartNotified()) {
      action.run();
    }
    else {
      postponedForStartedActions.add(action);
    }
  }

  public @Nullable ProcessHandler getPostProcessorHandler() {
    return myPostProcessorHandler;
  }

  @Override
  public void startNotify() {
    super.startNotify();
    // compareAndSet keeps the first start time if startNotify is called again.
    myProcessStartedMillis.compareAndSet(-1, System.currentTimeMillis());
    // This runs after super.startNotify, so any doForStartedProgress call from inside these
    // actions executes at once instead of being added to the list being iterated.
    for (Runnable action : postponedForStartedActions) action.run();
    postponedForStartedActions.clear();

    if (myPostProcessorHandler != null) {
      myPostProcessorHandler.startNotify();
    }
  }

  public void onRunFinished() {
    // A run already finishing or finished is not finished a second time.
    if (isProcessTerminating() || isProcessTerminated()) return;

    // Terminate this handler and the post-processor handler, if still running
    handleTooFastProcessAndFinish(() -> {
      notifyProcessTerminated(SUCCEED);
      // The nested handler may already have ended on its own, so it is terminated only if still
      // running.
      if (myPostProcessorHandler != null &&
          !myPostProcessorHandler.isProcessTerminating() && 
          !myPostProcessorHandler.isProcessTerminated()
      ) {
        myPostProcessorHandler.notifyProcessTerminated(SUCCEED);
      }
    });
  }

  private void handleTooFastProcessAndFinish(@NotNull Runnable finishRunnable) {
    // Example: started at 1000 ms and finishing at 1100 ms gives 100 < 300, so the finish is
    // scheduled a full 300 ms later, not just the remaining 200. If startNotify never ran, the
    // start value is -1, the difference is large, and the finish runs at once.
    final long processWorkedMillis = System.currentTimeMillis() - myProcessStartedMillis.get();
    if (processWorkedMillis < MINIMAL_PROCESS_DURATION_MILLIS) {
      AppExecutorUtil.getAppScheduledExecutorService().schedule(finishRunnable, MINIMAL_PROCESS_DURATION_MILLIS, TimeUnit.MILLISECONDS);
    }
    else {
      finishRunnable.run();
    }
  }

  @Override
  public boolean isProcessTerminated() {
    // With a post-processor the run counts as terminated only once both handlers are.
    return super.isProcessTerminated() && (myPostProcessorHandler == null || myPostProcessorHandler.isProcessTerminated());
  }

  @Override
  public boolean isProcessTerminating() {
    // As with termination, both handlers must be terminating for this to return true.
    return super.isProcessTerminating() && (myPostProcessorHandler == null || myPostProcessorHandler.isProcessTerminating());
  }

  @Override
  protected void destroyProcessImpl() {
    // Read before notifying, since whether post-processing is still running picks between the two
    // interrupted exit codes.
    boolean onPostProcessing = myPostProcessorIndicator != null && myPostProcessorIndicator.isRunning();
    if (myResponse != null
        && (myResponse.getBody() instanceof CommonClientResponseBody.TextStream || 
        myResponse.getBody() instanceof CommonClientResponseBody.Binary)
    ) {
      // Streaming and binary responses are reported as successfully finished
      notifyProcessTerminated(SUCCEED);
    }
    else {
      notifyProcessTerminated(onPostProcessing ? INTERRUPTED_POST_PROCESSING : INTERRUPTED);
    }
    // The nested handler reports INTERRUPTED_POST_PROCESSING from its own destroy.
    if (myPostProcessorHandler != null) {
      myPostProcessorHandler.destroyProcess();
    }

    // Pre-request work, URL access, post-processing and then the connection are each stopped only
    // if set and not already cancelled or completed.
    if (myPreRequestHandlerIndicator != null && !myPreRequestHandlerIndicator.isCanceled()) {
      myPreRequestHandlerIndicator.cancel();
    }
    if (myUrlAccessingJob != null && !myUrlAccessingJob.isCompleted()) {
      myUrlAccessingJob.cancel(null);
    }

    if (myPostProcessorIndicator != null && !myPostProcessorIndicator.isCanceled()) {
      myPostProcessorIndicator.cancel();
    }

    if (myConnectionDisposable != null) {
      Disposer.dispose(myConnectionDisposable);
    }
  }

  @Override
  protected void detachProcessImpl() {
    // Detaching also detaches the nested handler, which reports INTERRUPTED_POST_PROCESSING.
    notifyProcessDetached();
    if (myPostProcessorHandler != null) {
      myPostProcessorHandler.detachProcess();
    }
  }

  @Override
  public boolean detachIsDefault() {
    // False means stopping the run destroys it rather than detaching it.
    return false;
  }

  @Override
  public @Nullable OutputStream getProcessInput() {
    // No input stream: nothing can be written to a request run.
    return null;
  }

  public @Nullable CommonClientResponse getResponse() {
    return myResponse;
  }

  public void setResponse(@Nullable CommonClientResponse response) {
    this.myResponse = response;
  }

  public void setPreRequestHandlerIndicator(@NotNull ProgressIndicator indicator) {
    myPreRequestHandlerIndicator = indicator;
  }

  /**
   * Nested handler for the post-processing step, where both destroy and detach report
   * INTERRUPTED_POST_PROCESSING.
   */
  private static class HttpClientTestsProcessHandler extends ProcessHandler {
    @Override
    public void notifyProcessTerminated(int exitCode) {
      // Overridden as public so the outer handler can call it in onRunFinished.
      super.notifyProcessTerminated(exitCode);
    }

    @Override
    protected void destroyProcessImpl() {
      notifyProcessTerminated(INTERRUPTED_POST_PROCESSING);
    }

    @Override
    protected void detachProcessImpl() {
      notifyProcessTerminated(INTERRUPTED_POST_PROCESSING);
    }

    @Override
    public boolean detachIsDefault() {
      return false;
    }

    @Override
    public @Nullable OutputStream getProcessInput() {
      return null;
    }
  }
}
