// Stand-in for the host platform's CapturingProcessHandler: runs a process to its end and collects its output.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class CapturingProcessHandler extends OSProcessHandler {
  private final StringBuffer myStdout = new StringBuffer();
  private final StringBuffer myStderr = new StringBuffer();

  public CapturingProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
    capture();
  }

  public CapturingProcessHandler(@NotNull Process process, @Nullable Charset charset, @NotNull String commandLine) {
    super(process, commandLine, charset);
    capture();
  }

  private void capture() {
    addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        if (outputType == ProcessOutputTypes.STDOUT) myStdout.append(captured(event.getText()));
        else if (outputType == ProcessOutputTypes.STDERR) myStderr.append(captured(event.getText()));
      }
    });
  }

  /** The text as it is kept in the output. */
  protected @NotNull String captured(@NotNull String text) {
    return text;
  }

  public @NotNull ProcessOutput runProcess() {
    return runProcess(-1);
  }

  /** Waits for the end, at most timeoutInMilliseconds when it is positive; on timeout the process is destroyed. */
  public @NotNull ProcessOutput runProcess(int timeoutInMilliseconds) {
    startNotify();
    boolean finished = waitFor(timeoutInMilliseconds > 0 ? timeoutInMilliseconds : Long.MAX_VALUE);
    if (!finished) {
      destroyProcess();
      return new ProcessOutput(myStdout.toString(), myStderr.toString(), -1, true);
    }
    return new ProcessOutput(myStdout.toString(), myStderr.toString(), myProcess.exitValue(), false);
  }

  public @NotNull ProcessOutput runProcess(int timeoutInMilliseconds, boolean destroyOnTimeout) {
    return runProcess(timeoutInMilliseconds);
  }

  /** Runs to the end; a cancelled indicator destroys the process. */
  public @NotNull ProcessOutput runProcessWithProgressIndicator(@NotNull ProgressIndicator indicator) {
    startNotify();
    while (!waitFor(100)) {
      if (indicator.isCanceled()) {
        destroyProcess();
        waitFor(1000);
        return new ProcessOutput(myStdout.toString(), myStderr.toString(), -1, false);
      }
    }
    return new ProcessOutput(myStdout.toString(), myStderr.toString(), myProcess.exitValue(), false);
  }
}
