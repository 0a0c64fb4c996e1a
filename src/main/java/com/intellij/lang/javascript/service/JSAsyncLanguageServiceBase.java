package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ThreeState;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A language service of a project that runs in a process of its own: the process is created on
 * first use and created again once it has died or failed to start.
 */
public abstract class JSAsyncLanguageServiceBase implements JSLanguageService, Disposable {
  protected final @NotNull Project myProject;
  private final @Nullable String myConsoleId;
  /**
   * Shows the service's process (a console); none unless a subclass sets one.
   */
  protected @Nullable JSLanguageServiceQueue.ProcessConnector myProcessConnector;
  private final Object myLock = new Object();
  private volatile @Nullable JSLanguageServiceExecutor myProcess;
  private volatile boolean myDisposed;
  /**
   * Where the service shows its errors and progress; null until a subclass that needs one creates it.
   */
  protected volatile @Nullable JSLanguageServiceToolWindowManager myToolWindowManager;
  /**
   * How many of the service's processes died since the service was created.
   */
  protected final AtomicInteger myFailCount = new AtomicInteger();
  private volatile @NotNull ThreeState myCanStartProcessState = ThreeState.UNSURE;

  public JSAsyncLanguageServiceBase(@NotNull Project project) {
    this(project, null);
  }

  public JSAsyncLanguageServiceBase(@NotNull Project project, @Nullable String consoleId) {
    myProject = project;
    myConsoleId = consoleId;
  }

  /**
   * Starts the service's process; null when it cannot be started (e.g. no Node.js interpreter).
   */
  protected abstract @Nullable JSLanguageServiceExecutor createLanguageServiceQueue();

  protected @NotNull String getProcessName() {
    return myConsoleId != null ? myConsoleId : getClass().getSimpleName();
  }

  /**
   * The live process, started now if there is none or the last one is no longer valid; null when
   * the service is disposed or cannot start.
   */
  protected @Nullable JSLanguageServiceExecutor getProcess() {
    if (myDisposed || myProject.isDisposed()) return null;
    if (myToolWindowManager == null && needInitToolWindow()) initToolWindow();
    synchronized (myLock) {
      if (myDisposed) return null;
      JSLanguageServiceExecutor process = myProcess;
      if (process != null && checkServiceQueueAliveUnderLock(process)) return process;
      if (process != null) {
        myFailCount.incrementAndGet();
        myProcess = null;
        Disposer.dispose(process);
      }
      process = createLanguageServiceQueue();
      myProcess = process;
      return process;
    }
  }

  /**
   * Stops the process (the next request starts a new one) and forgets the failures so far; with recreateToolWindow
   * the tool window is made anew with it.
   */
  public void restart(boolean recreateToolWindow) {
    synchronized (myLock) {
      JSLanguageServiceExecutor process = myProcess;
      myProcess = null;
      if (process != null) Disposer.dispose(process);
      myFailCount.set(0);
      myCanStartProcessState = ThreeState.UNSURE;
      if (recreateToolWindow) myToolWindowManager = null;
    }
  }

  protected @Nullable JSLanguageServiceExecutor getProcessIfCreated() {
    return myProcess;
  }

  protected boolean checkServiceQueueAliveUnderLock(@NotNull JSLanguageServiceExecutor serviceQueue) {
    return serviceQueue.isValid();
  }

  /**
   * How many dead processes the service outlives; a subclass stops using the service after that many.
   */
  protected int getAliveCheckCount() {
    return 5;
  }

  /**
   * Whether the last attempt found what the process needs to start (UNSURE before the first attempt).
   */
  protected @NotNull ThreeState getCanStartProcessState() {
    return myCanStartProcessState;
  }

  protected void setCanStartProcessState(@NotNull ThreeState state) {
    myCanStartProcessState = state;
  }

  /**
   * The tool window the service reports to; none by default.
   */
  protected @Nullable JSLanguageServiceToolWindowManager createToolWindow(Project project) {
    return null;
  }

  protected void initToolWindow() {
    myToolWindowManager = createToolWindow(myProject);
  }

  /**
   * Whether the tool window is created before the process starts.
   */
  protected boolean needInitToolWindow() {
    return false;
  }

  @Override
  public boolean isServiceCreated() {
    return getProcessIfCreated() != null;
  }

  /**
   * The reporter used when the service has no tool window: start errors go to the log.
   */
  protected @NotNull JSLanguageServiceInfoReporter createDefaultReporter() {
    return new JSLanguageServiceInfoReporter() {
      @Override
      public @NotNull String getPresentableServiceName() {
        return getProcessName();
      }

      @Override
      public void startingError(@NotNull String errorText) {
        JSLanguageServiceQueue.LOGGER.info(getProcessName() + ": " + errorText);
      }

      @Override
      public void setProcess(@Nullable String text) {
      }

      @Override
      public void logCurrentErrors(@Nullable VirtualFile virtualFile, @NotNull List<JSAnnotationError> rawResults) {
      }
    };
  }

  @Override
  public void dispose() {
    synchronized (myLock) {
      myDisposed = true;
      JSLanguageServiceExecutor process = myProcess;
      myProcess = null;
      if (process != null) Disposer.dispose(process);
    }
  }

  /**
   * Where the service reports its state: start errors, the command in progress, and the errors of
   * the file (or, with a null file, of the project) it last checked.
   */
  public interface JSLanguageServiceInfoReporter extends JSLanguageServiceQueue.ServiceInfoReporter {
    void logCurrentErrors(@Nullable VirtualFile virtualFile, @NotNull List<JSAnnotationError> rawResults);
  }
}
