// Stand-in for the host platform's CapturingProcessRunner: runs a started process handler to its end and collects its output.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class CapturingProcessRunner {
  private final ProcessHandler myProcessHandler;
  private final StringBuffer myStdout = new StringBuffer();
  private final StringBuffer myStderr = new StringBuffer();

  public CapturingProcessRunner(@NotNull ProcessHandler processHandler) {
    myProcessHandler = processHandler;
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        if (outputType == ProcessOutputTypes.STDOUT) myStdout.append(event.getText());
        else if (outputType == ProcessOutputTypes.STDERR) myStderr.append(event.getText());
      }
    });
  }

  /** Waits for the end, at most timeoutInMilliseconds when it is positive; on timeout the process is destroyed if asked. */
  public @NotNull ProcessOutput runProcess(int timeoutInMilliseconds, boolean destroyOnTimeout) {
    if (!myProcessHandler.isStartNotified()) {
      myProcessHandler.startNotify();
    }
    boolean finished = myProcessHandler.waitFor(timeoutInMilliseconds > 0 ? timeoutInMilliseconds : Long.MAX_VALUE);
    if (!finished) {
      if (destroyOnTimeout) {
        myProcessHandler.destroyProcess();
      }
      return new ProcessOutput(myStdout.toString(), myStderr.toString(), -1, true);
    }
    Integer exitCode = myProcessHandler.getExitCode();
    return new ProcessOutput(myStdout.toString(), myStderr.toString(), exitCode != null ? exitCode : -1, false);
  }

  /** Waits for the end, at most timeoutInMilliseconds when it is positive, destroying the process on timeout. */
  public @NotNull ProcessOutput runProcess(int timeoutInMilliseconds) {
    return runProcess(timeoutInMilliseconds, true);
  }

  /** As runProcess(timeout), and a cancel of the indicator destroys the process and ends the wait. */
  public @NotNull ProcessOutput runProcess(@NotNull com.intellij.openapi.progress.ProgressIndicator indicator, int timeoutInMilliseconds) {
    if (!myProcessHandler.isStartNotified()) {
      myProcessHandler.startNotify();
    }
    long deadline = timeoutInMilliseconds > 0 ? System.currentTimeMillis() + timeoutInMilliseconds : Long.MAX_VALUE;
    while (!myProcessHandler.waitFor(10)) {
      if (indicator.isCanceled()) {
        myProcessHandler.destroyProcess();
        return new ProcessOutput(myStdout.toString(), myStderr.toString(), -1, false, true);
      }
      if (System.currentTimeMillis() >= deadline) {
        myProcessHandler.destroyProcess();
        return new ProcessOutput(myStdout.toString(), myStderr.toString(), -1, true);
      }
    }
    Integer exitCode = myProcessHandler.getExitCode();
    return new ProcessOutput(myStdout.toString(), myStderr.toString(), exitCode != null ? exitCode : -1, false);
  }
}
