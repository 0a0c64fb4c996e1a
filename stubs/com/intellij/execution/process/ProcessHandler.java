// Stand-in for the host platform's ProcessHandler: what the IDE holds of a running process (listeners, end, stop, user data).
package com.intellij.execution.process;

import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProcessHandler extends UserDataHolderBase {
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private volatile boolean myStartNotified;
  private volatile boolean myTerminating;
  private volatile boolean myTerminated;
  private volatile Integer myExitCode;

  public void addProcessListener(@NotNull ProcessListener listener) {
    myListeners.add(listener);
  }

  /** Adds the listener until the parent is disposed. */
  public void addProcessListener(@NotNull ProcessListener listener, @NotNull com.intellij.openapi.Disposable parentDisposable) {
    addProcessListener(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> removeProcessListener(listener));
  }

  public void removeProcessListener(@NotNull ProcessListener listener) {
    myListeners.remove(listener);
  }

  public void startNotify() {
    if (myStartNotified) return;
    myStartNotified = true;
    for (ProcessListener listener : myListeners) listener.startNotified(new ProcessEvent(this, (String)null));
  }

  public boolean isStartNotified() {
    return myStartNotified;
  }

  public boolean isProcessTerminated() {
    return myTerminated;
  }

  /** The exit code once the process has ended, null while it runs. */
  public @Nullable Integer getExitCode() {
    return myExitCode;
  }

  public boolean isProcessTerminating() {
    return myTerminating && !myTerminated;
  }

  public void destroyProcess() {
    myTerminating = true;
    destroyProcessImpl();
  }

  protected void destroyProcessImpl() {
  }

  public void detachProcess() {
    myTerminating = true;
    detachProcessImpl();
  }

  protected void detachProcessImpl() {
  }

  public boolean detachIsDefault() {
    return false;
  }

  /** Waits for the process to end; false if the wait was interrupted. */
  public boolean waitFor() {
    return waitFor(Long.MAX_VALUE);
  }

  /** Waits up to the timeout for the process to end; true if it has. */
  public boolean waitFor(long timeoutInMilliseconds) {
    long end = System.currentTimeMillis() + Math.min(timeoutInMilliseconds, Long.MAX_VALUE / 2);
    while (!myTerminated && System.currentTimeMillis() < end) {
      try {
        Thread.sleep(10);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        break;
      }
    }
    return myTerminated;
  }

  public @Nullable OutputStream getProcessInput() {
    return null;
  }

  /** Hands text to the listeners as if the process had written it. */
  public void notifyTextAvailable(@NotNull String text, @NotNull com.intellij.openapi.util.Key outputType) {
    for (ProcessListener listener : myListeners) listener.onTextAvailable(new ProcessEvent(this, text), outputType);
  }

  protected void notifyProcessTerminated(int exitCode) {
    if (myTerminated) return;
    myExitCode = exitCode;
    myTerminated = true;
    for (ProcessListener listener : myListeners) listener.processTerminated(new ProcessEvent(this, exitCode));
  }

  protected void notifyProcessDetached() {
    if (myTerminated) return;
    myExitCode = 0;
    myTerminated = true;
    for (ProcessListener listener : myListeners) listener.processTerminated(new ProcessEvent(this, 0));
  }
}
