// Stand-in for the host platform's SynchronizedProcessOutput: a ProcessOutput that several threads may append to.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;

/**
 * Each override locks this object, so concurrent appends and reads of the two streams don't
 * interleave.
 */
public class SynchronizedProcessOutput extends ProcessOutput {
  @Override
  public synchronized void appendStdout(@NotNull String text) {
    super.appendStdout(text);
  }

  @Override
  public synchronized void appendStderr(@NotNull String text) {
    super.appendStderr(text);
  }

  @Override
  public synchronized void setExitCode(int exitCode) {
    super.setExitCode(exitCode);
  }

  @Override
  public synchronized @NotNull String getStdout() {
    return super.getStdout();
  }

  @Override
  public synchronized @NotNull String getStderr() {
    return super.getStderr();
  }
}
