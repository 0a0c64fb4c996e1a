// Stand-in for the host platform's CapturingAnsiEscapesAwareProcessHandler: a capturing handler that drops ANSI colour escapes from the output.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;

public class CapturingAnsiEscapesAwareProcessHandler extends CapturingProcessHandler {
  public CapturingAnsiEscapesAwareProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  @Override
  protected @NotNull String captured(@NotNull String text) {
    return text.replaceAll("\u001B\\[[;\\d]*[A-Za-z]", "");
  }
}
