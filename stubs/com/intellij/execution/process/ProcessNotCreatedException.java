// Stand-in for the host platform's ProcessNotCreatedException: the process of a command line could not be started.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;

public class ProcessNotCreatedException extends ExecutionException {
  private final GeneralCommandLine myCommandLine;

  public ProcessNotCreatedException(String message, @NotNull GeneralCommandLine commandLine) {
    super(message);
    myCommandLine = commandLine;
  }

  public ProcessNotCreatedException(String message, Throwable cause, @NotNull GeneralCommandLine commandLine) {
    super(message, cause);
    myCommandLine = commandLine;
  }

  public @NotNull GeneralCommandLine getCommandLine() {
    return myCommandLine;
  }
}
