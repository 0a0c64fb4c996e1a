// Stand-in for the host platform's ColoredProcessHandler: a killable process handler whose ANSI-coloured output a console shows in colour.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class ColoredProcessHandler extends KillableProcessHandler {
  public ColoredProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  public ColoredProcessHandler(@NotNull Process process, @NotNull String commandLine) {
    super(process, commandLine);
  }

  public ColoredProcessHandler(@NotNull Process process, @NotNull String commandLine, @Nullable Charset charset) {
    super(process, commandLine, charset);
  }

  public ColoredProcessHandler(@NotNull Process process, @NotNull String commandLine, @Nullable Charset charset,
                               @Nullable java.util.Set<java.io.File> filesToDelete) {
    super(process, commandLine, charset, filesToDelete);
  }
}
