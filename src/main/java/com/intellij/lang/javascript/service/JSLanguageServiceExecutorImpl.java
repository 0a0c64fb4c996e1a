/*
 * Starts an external language service process and then runs tasks against it, all on one dedicated
 * worker thread. The constructor queues startup as that thread's first task, so startup finishes
 * before any task passed to submit runs. startService creates the process handler, completes
 * myInitialized, then waits for the ready notification and sets myState to STARTED or
 * ERROR_OR_TIMEOUT. Each task from submit fails unless the state is STARTED when it runs. dispose
 * runs its teardown once, chained on myInitialized, so it does not read the handler before
 * creation has finished.
 */
package com.intellij.lang.javascript.service;

import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.process.ScriptRunnerUtil;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceConnector;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ConcurrencyUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.UIUtil;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLanguageServiceExecutorImpl implements JSLanguageServiceExecutor {

  /**
   * Completed in a finally block once the handler creation attempt ends, including on failure and
   * early return, so the teardown chained on it in doDispose runs after startup and does not wait
   * on it forever.
   */
  private final @NotNull CompletableFuture<Void> myInitialized = new CompletableFuture<>();

  protected final @NotNull ExecutorService myExecutorService;

  protected final @NotNull JSLanguageServiceQueue.ServiceInfoReporter myReporter;
  protected final @NotNull JSLanguageServiceConnector myServiceConnector;

  private final @NotNull Project myProject;

  private final @Nullable JSLanguageServiceQueue.ProcessConnector myProcessConnector;

  /**
   * The compareAndSet in dispose makes doDispose run at most once, even when dispose is called
   * concurrently.
   */
  private final AtomicBoolean myDisposed = new AtomicBoolean(false);

  /**
   * Written on the worker thread and read by getStartErrorMessage from other threads, hence
   * volatile.
   */
  private volatile @InspectionMessage String myStartErrorMessage;

  /**
   * Read from any thread. Moves from STARTING to STARTED or ERROR_OR_TIMEOUT; DISPOSED is set only
   * by the teardown in doDispose.
   */
  protected volatile @NotNull State myState = State.STARTING;
  private @Nullable ProcessHandler myProcessHandler;


  public JSLanguageServiceExecutorImpl(@NotNull Project project,
                                       @NotNull JSLanguageServiceConnector serviceConnector,
                                       @Nullable JSLanguageServiceQueue.ProcessConnector connector,
                                       @NotNull JSLanguageServiceQueue.ServiceInfoReporter reporter) {
    myReporter = reporter;
    myProject = project;
    myProcessConnector = connector;
    myServiceConnector = serviceConnector;
    // A single thread makes startup and every submitted task run one at a time, in the order they
    // were queued.
    myExecutorService = ConcurrencyUtil.newSingleThreadExecutor("JS external service " + reporter.getPresentableServiceName());
    myExecutorService.execute(this::startServiceWithProgress);
  }

  @Override
  public final @NotNull State getState() {
    return myState;
  }

  /**
   * Runs startService under a background progress indicator when a process connector exists, and
   * directly otherwise. Cancellation is logged at info; any other throwable is logged as an error
   * and rethrown. The indicator is disposed in every case.
   */
  private void startServiceWithProgress() {
    BackgroundableProcessIndicator indicator = createIndicator();
    try {
      if (indicator != null) {
        try {
          // If indicator is available, set up external process connection by using it
          ProgressManager.getInstance().runProcess(() -> startService(), indicator);
        } catch (ProcessCanceledException e) {
          infoLog("starting has been cancelled");
        }
      } else {
        // If indicator is absent, start the service directly
        startService();
      }
    } catch (Throwable throwable) {
        JSLanguageServiceQueue.LOGGER.error(throwable);
        throw throwable;
    } finally {
      if (indicator != null) {
        disposeIndicator(indicator);
      }
    }
  }

  private void startService() {
    try {
      if (myState == State.DISPOSED) {
        debugLog("StartService: already disposed");
        return;
      }
      debugLog("Creating OS Handler");
      createProcessHandler();
      if (myProcessHandler == null) {
        // error is already reported
        return;
      }
      debugLog("OS Handler created successfully");
      connectProcessHandler(myProcessHandler);
    } finally {
      // Completing here, before the blocking wait below, lets a pending dispose tear down the
      // process while startup is still waiting for the ready notification.
      myInitialized.complete(null);
    }

    boolean readyNotificationReceived = false;
    Exception exception = null;

    try {
      // Blocks the worker thread until the service reports ready or the connector gives up; a
      // false result means it gave up without an exception.
      readyNotificationReceived = myServiceConnector.awaitReadyNotification(myProcessHandler);
    } catch (InterruptedException interruptedException) {
      // shutdownNow during teardown interrupts this wait; the flag is restored and the state is
      // left to the teardown.
      Thread.currentThread().interrupt();
      return;
    } catch (Exception readyNotificationException) {
      exception = readyNotificationException;
    }

    // Teardown may have run during the wait; returning here keeps DISPOSED from being overwritten.
    if (myState == State.DISPOSED) {
      debugLog("StartService after awaitReadyNotification. Already disposed.");
      return;
    }

    if (exception != null) {
      myState = State.ERROR_OR_TIMEOUT;
      reportUserError(getPresentableExceptionMessage(exception));
      infoLog("Exception while waiting for ready notification", exception);
    }
    else if (readyNotificationReceived) {
      myState = State.STARTED;
    }
    else {
      myState = State.ERROR_OR_TIMEOUT;
      // Prefers the connector's own initialize error and falls back to the generic timeout
      // message.
      reportUserError(ObjectUtils.notNull(myServiceConnector.getInitializeError(),
                                                  JavaScriptBundle.message("javascript.language.service.start.timeout")));
      infoLog("Timed out waiting for ready notification");
    }
  }

  private @Nullable BackgroundableProcessIndicator createIndicator() {
    // With no process connector there is no indicator, and startup runs with no progress UI.
    if (myProcessConnector == null) {
      return null;
    }

    final String title = JavaScriptBundle.message("javascript.starting.service", myReporter.getPresentableServiceName());
    return new BackgroundableProcessIndicator(myProject, title, null, "", false);
  }

  private void connectProcessHandler(@NotNull ProcessHandler processHandler) {
    if (myProcessConnector != null) {
      myProcessConnector.connectToProcessHandler(processHandler);
    }
  }

  /**
   * On a null handler or an exception, the state becomes ERROR_OR_TIMEOUT and the message is
   * reported to the user; startService then sees the null handler and stops.
   */
  private void createProcessHandler() {
    try {
      myProcessHandler = myServiceConnector.connect();
      if (myProcessHandler == null) {
        myState = State.ERROR_OR_TIMEOUT;
        reportUserError(ObjectUtils.notNull(myServiceConnector.getInitializeError(),
                                                    JavaScriptBundle.message("javascript.language.service.start.timeout")));
        infoLog("Error creating process handler");
        return;
      }
      // Logs stderr at debug and stdout at trace. In unit test mode it also counts stdout text
      // length as received response size. Process termination updates the state.
      myProcessHandler.addProcessListener(new ProcessAdapter() {
        @Override
        public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
          if (outputType == ProcessOutputTypes.STDERR) {
            if (JSLanguageServiceQueue.LOGGER.isDebugEnabled()) {
              JSLanguageServiceQueue.LOGGER.debug("Stderr output: " + StringUtil.escapeLineBreak(event.getText()));
            }
          } else if (outputType == ProcessOutputTypes.STDOUT) {
            if (JSLanguageServiceQueue.LOGGER.isTraceEnabled()) {
              JSLanguageServiceQueue.LOGGER.trace("Stdout output: " + StringUtil.escapeLineBreak(event.getText()));
            }
            // Statistics are collected only in unit test mode
            if (ApplicationManager.getApplication().isUnitTestMode()) {
              ApplicationManager.getApplication().getService(JSLanguageServiceStatisticsCollector.class).responseReceived(event.getText().length());
            }
          }
        }

        @Override
        public void processTerminated(@NotNull ProcessEvent event) {
          JSLanguageServiceExecutorImpl.this.processTerminated();
          if (JSLanguageServiceQueue.LOGGER.isTraceEnabled()) {
            JSLanguageServiceQueue.LOGGER.trace("Process [" + event.getProcessHandler() + "] was killed " + event.getText());
          }
        }
      });
    } catch (Exception e) {
      myState = State.ERROR_OR_TIMEOUT;
      reportUserError(getPresentableExceptionMessage(e));
      JSLanguageServiceQueue.LOGGER.info("Error while creating OS Handler: " + e.getMessage(), e);
    }
  }

  /**
   * Moves only live states to ERROR_OR_TIMEOUT, so a process exit after teardown or after an
   * earlier error leaves the state unchanged.
   */
  protected void processTerminated() {
    if (myState == State.STARTED || myState == State.STARTING) {
      myState = State.ERROR_OR_TIMEOUT;
    }
  }

  private static @InspectionMessage String getPresentableExceptionMessage(@NotNull Throwable e) {
    // Prefers the localized message. The result is null if the throwable carries no message at
    // all.
    return e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.getMessage();
  }

  private void reportUserError(@InspectionMessage String message) {
    // Stored so that getStartErrorMessage can return it later, after the reporter has been
    // notified.
    myStartErrorMessage = message;
    myReporter.startingError(message);
  }

  @Override
  public final void dispose() {
    if (myDisposed.compareAndSet(false, true)) {
      doDispose();
    }
    else {
      debugLog("Dispose. already disposed");
    }
  }

  protected void doDispose() {
    if (JSLanguageServiceQueue.LOGGER.isDebugEnabled()) {
      // The new Throwable records the stack of the caller that disposed the service.
      JSLanguageServiceQueue.LOGGER.debug(String.format("Disposing service %s with hashCode %s", myReporter.getPresentableServiceName(), hashCode()),
                   new Throwable());
    }
    // If startup is still creating the handler, this runs when myInitialized completes; otherwise
    // it runs at once on the calling thread.
    myInitialized.thenRun(() -> {
      // Bounds the pool wait to 50 ms on the UI dispatch thread and to 1000 ms elsewhere.
      final long timeout = ApplicationManager.getApplication().isDispatchThread() ? 50 : 1000;
      // Set before the pool shuts down, so a startService interrupted after its wait returns
      // without changing the state.
      myState = State.DISPOSED;
      shutdownPool(myExecutorService, timeout);
      if (myProcessHandler != null) {
        if (!myProcessHandler.isProcessTerminated()) {
          // Allows the process 10 * 1000 = 10000 ms to terminate.
          ScriptRunnerUtil.terminateProcessHandler(myProcessHandler, 10 * 1000, null);
        }
        myProcessHandler = null;
        if (myProcessConnector != null) {
          myProcessConnector.disconnectFromProcessHandler(false);
        }
      }
    });
  }

  private void shutdownPool(@NotNull ExecutorService pool, long timeout) {
    // Interrupts the running task, such as the ready wait, and stops queued tasks from starting.
    pool.shutdownNow();
    try {
      if (!pool.awaitTermination(timeout, TimeUnit.MILLISECONDS)) {
        JSLanguageServiceQueue.LOGGER.warn(String.format("%s: Pool did not terminate in %s milliseconds", myReporter.getPresentableServiceName(), timeout));
      }
      else {
        debugLog("Pool terminated");
      }
    } catch (InterruptedException ie) {
      // Interrupted while waiting: the pool is asked to stop again and the interrupt flag is
      // restored for the caller.
      pool.shutdownNow();
      Thread.currentThread().interrupt();
    }
  }

  protected void startAction(@NotNull JSLanguageServiceCommand command) {
    startAction(command.getPresentableText(myProject));
  }

  protected void startAction(@NlsContexts.ProgressText String text) {
    // A null or empty text leaves the reporter's current progress text as it is.
    if (StringUtil.isEmpty(text)) return;
    myReporter.setProcess(text);
  }

  protected void endAction() {
    // Progress is cleared only while STARTED; in other states the reporter is left untouched.
    if (getState() == State.STARTED) {
      myReporter.setProcess(null);
    }
  }

  /**
   * Cancels the indicator, then disposes it on the UI thread unless the project is already
   * disposed. Failures are only logged at debug.
   */
  private void disposeIndicator(@Nullable BackgroundableProcessIndicator indicator) {
    try {
      if (indicator != null) {
        if (!indicator.isCanceled()) {
          indicator.cancel();
        }
        UIUtil.invokeLaterIfNeeded(() -> {
          if (myProject.isDisposed()) return;
          Disposer.dispose(indicator);
        });
      }
    }
    catch (Exception e) {
      JSLanguageServiceQueue.LOGGER.debug(e.getMessage(), e);
    }
  }

  protected boolean isStarted() {
    return myState == State.STARTED;
  }

  @Override
  public boolean isValid() {
    // Reads the volatile field once so both checks see the same value; STARTING still counts as
    // valid.
    final State state = myState;
    return state != State.DISPOSED && state != State.ERROR_OR_TIMEOUT;
  }

  @Override
  public String getStartErrorMessage() {
    // The connector's initialize error takes precedence over the stored message; the result is
    // null if neither is set.
    return ObjectUtils.coalesce(myServiceConnector.getInitializeError(), myStartErrorMessage);
  }

  public @NotNull JSLanguageServiceConnector getProtocol() {
    return myServiceConnector;
  }

  /**
   * The state is checked when the task runs, not when it is submitted, so a task queued during
   * startup sees the final startup state. IOExceptions are logged at debug and other throwables as
   * errors. Both are rethrown, so the returned Future completes exceptionally, and endAction
   * always runs.
   */
  public @NotNull <T> Future<T> submit(@Nullable @NlsContexts.ProgressText String presentableName, Callable<? extends T> task) {
    try {
      return myExecutorService.submit(() -> {
        if (myState != State.STARTED) {
          throw new IllegalStateException("Service is not started. State = " + myState.name());
        }

        startAction(presentableName);
        try {
          return task.call();
        }
        catch (IOException e) {
          JSLanguageServiceQueue.LOGGER.debug(e.getMessage(), e);
          throw e;
        }
        catch (Throwable e) {
          JSLanguageServiceQueue.LOGGER.error(e.getMessage(), e);
          throw e;
        }
        finally {
          endAction();
        }
      });
    }
    catch (RejectedExecutionException e) {
      // Raised once teardown has shut down the pool; it is rethrown to the caller.
      JSLanguageServiceQueue.LOGGER.debug(e.getMessage(), e);
      throw e;
    }
  }

  protected final void infoLog(@NotNull String message) {
    infoLog(message, null);
  }

  protected final void infoLog(@NotNull String message, @Nullable Throwable extra) {
    JSLanguageServiceQueue.LOGGER.info(myReporter.getPresentableServiceName() + ": " + message, extra);
  }

  protected final void debugLog(@NotNull String message) {
    JSLanguageServiceQueue.LOGGER.debug(myReporter.getPresentableServiceName() + ": " + message);
  }
}
