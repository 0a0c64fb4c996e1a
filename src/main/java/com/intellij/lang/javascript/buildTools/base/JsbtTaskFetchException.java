/*
 * Describes a failed attempt to list a build file's tasks, and is built through one of two
 * factories. newInvalidSettings covers settings rejected before any process runs and records those
 * settings. newFetchFail covers a process that could not start, failed or printed nothing usable,
 * and records a longer description holding the command and its output. getDescription serves
 * either case and falls back to the plain message. WrapperException carries one of these together
 * with the JsbtService it came from.
 */
package com.intellij.lang.javascript.buildTools.base;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The task list of a build file could not be fetched.
 */
public class JsbtTaskFetchException extends Exception {
  private final VirtualFile myBuildfile;
  /**
   * Empty unless built by newInvalidSettings, so callers can read it without a null check.
   */
  private @NotNull List<JsbtInvalidSetting> myInvalidSettings = List.of();
  /**
   * Set only by newFetchFail and null otherwise.
   */
  private @Nullable String myDescription;

  public JsbtTaskFetchException(@NotNull VirtualFile buildfile, @NotNull String message, Throwable cause) {
    super(message, cause);
    myBuildfile = buildfile;
  }

  public @NotNull VirtualFile getBuildfile() {
    return myBuildfile;
  }

  /**
   * The message, followed by the command and the output of the process when there was one.
   */
  public @NotNull String getDescription() {
    // Throwable allows a null message, hence the notNullize fallback.
    return myDescription != null ? myDescription : StringUtil.notNullize(getMessage());
  }

  public @NotNull List<JsbtInvalidSetting> getInvalidSettings() {
    return myInvalidSettings;
  }

  /**
   * The settings are wrong, so no process was started.
   */
  public static @NotNull JsbtTaskFetchException newInvalidSettings(@NotNull VirtualFile buildfile,
                                                                  @NotNull List<JsbtInvalidSetting> invalidSettings) {
    // Each setting prints as its name, then its value in parentheses when there is one, then the
    // error, and the settings are joined with "; ", e.g. "Invalid settings: Node interpreter
    // (/usr/bin/node): not found". There is no cause, since no process ran.
    JsbtTaskFetchException e = new JsbtTaskFetchException(buildfile, "Invalid settings: " + StringUtil.join(ContainerUtil.map(invalidSettings, String::valueOf), "; "), null);
    // An unmodifiable copy, so later changes to the caller's list do not reach the exception.
    e.myInvalidSettings = List.copyOf(invalidSettings);
    return e;
  }

  /**
   * The tool's process could not be started, failed, or printed no task list.
   */
  public static @NotNull JsbtTaskFetchException newFetchFail(@NotNull VirtualFile buildfile,
                                                            @NotNull JsbtApplicationService applicationService,
                                                            @NotNull String toolName,
                                                            @NotNull Icon toolIcon,
                                                            @NotNull String message,
                                                            @Nullable GeneralCommandLine commandLine,
                                                            @NotNull String presentableCommand,
                                                            @Nullable ExecutionException executionException,
                                                            @Nullable ProcessHandler processHandler,
                                                            @Nullable ProcessOutput processOutput) {
    JsbtTaskFetchException e = new JsbtTaskFetchException(buildfile, "Failed to list " + toolName + " tasks: " + message, executionException);
    StringBuilder description = new StringBuilder(e.getMessage());
    // A shell-prompt style line showing the real command line when one was built, else the
    // presentable text the caller gave.
    description.append("\n$ ").append(commandLine != null ? commandLine.getCommandLineString() : presentableCommand);
    if (processOutput != null) {
      // Stdout and stderr are appended back to back, with no separator between them.
      description.append("\n").append(processOutput.getStdout()).append(processOutput.getStderr());
    }
    e.myDescription = description.toString();
    return e;
  }

  /**
   * The fetch failure together with the service that failed, so the receiver can tell which build
   * tool it came from.
   */
  public static class WrapperException extends Exception {
    private final JsbtTaskFetchException myException;
    private final JsbtService myService;

    public WrapperException(@NotNull JsbtTaskFetchException exception, @NotNull JsbtService service) {
      // Reuses the wrapped message and keeps the wrapped exception as the cause, so stack traces
      // show the original failure.
      super(exception.getMessage(), exception);
      myException = exception;
      myService = service;
    }

    public @NotNull JsbtTaskFetchException getJsbtTaskFetchException() {
      return myException;
    }

    public @NotNull JsbtService getService() {
      return myService;
    }
  }
}
