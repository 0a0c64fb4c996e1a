package com.intellij.docker.agent.cli;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Exit code and output of a finished process; the output lists hold the lines as printed, line
 * breaks included.
 */
public final class ProcessResult {
  private final int myExitCode;
  private final List<String> myStdOut;
  private final List<String> myStdErr;

  public ProcessResult(int exitCode, @NotNull List<String> stdOut, @NotNull List<String> stdErr) {
    myExitCode = exitCode;
    myStdOut = stdOut;
    myStdErr = stdErr;
  }

  public int getExitCode() {
    return myExitCode;
  }

  @NotNull
  public List<String> getStdOut() {
    return myStdOut;
  }

  @NotNull
  public List<String> getStdErr() {
    return myStdErr;
  }
}
