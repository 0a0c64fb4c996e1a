// Stand-in for the host platform's ProcessOutput: what a finished process wrote and how it ended.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;

public class ProcessOutput {
  private String myStdout;
  private String myStderr;
  private int myExitCode;
  private final boolean myTimeout;

  public ProcessOutput(@NotNull String stdout, @NotNull String stderr, int exitCode, boolean timeout) {
    myStdout = stdout;
    myStderr = stderr;
    myExitCode = exitCode;
    myTimeout = timeout;
  }

  public ProcessOutput(@NotNull String stdout, @NotNull String stderr, int exitCode, boolean timeout, boolean cancelled) {
    this(stdout, stderr, exitCode, timeout);
  }

  /** Empty output of a process still running: filled as it writes and ends. */
  public ProcessOutput() {
    this("", "", -1, false);
  }

  public void appendStdout(@NotNull String text) {
    myStdout += text;
  }

  public void appendStderr(@NotNull String text) {
    myStderr += text;
  }

  public void setExitCode(int exitCode) {
    myExitCode = exitCode;
  }

  public @NotNull String getStdout() {
    return myStdout;
  }

  public @NotNull String getStderr() {
    return myStderr;
  }

  public @NotNull java.util.List<String> getStdoutLines(boolean excludeEmptyLines) {
    return splitLines(myStdout, excludeEmptyLines);
  }

  /** The stderr lines without empty ones. */
  public @NotNull java.util.List<String> getStderrLines() {
    return getStderrLines(true);
  }

  public @NotNull java.util.List<String> getStderrLines(boolean excludeEmptyLines) {
    return splitLines(myStderr, excludeEmptyLines);
  }

  private static java.util.List<String> splitLines(String text, boolean excludeEmptyLines) {
    java.util.List<String> lines = new java.util.ArrayList<>();
    for (String line : text.split("\r?\n")) {
      if (!excludeEmptyLines || !line.isEmpty()) lines.add(line);
    }
    return lines;
  }

  public int getExitCode() {
    return myExitCode;
  }

  public boolean isTimeout() {
    return myTimeout;
  }

  /** True when the process exited with 0 in time; otherwise the output is logged as an error. */
  public boolean checkSuccess(@NotNull com.intellij.openapi.diagnostic.Logger logger) {
    if (myExitCode == 0 && !myTimeout) return true;
    logger.error(toString());
    return false;
  }

  @Override
  public String toString() {
    return "ProcessOutput(exitCode=" + myExitCode + ", timeout=" + myTimeout + ", stdout=" + myStdout + ", stderr=" + myStderr + ")";
  }
}
