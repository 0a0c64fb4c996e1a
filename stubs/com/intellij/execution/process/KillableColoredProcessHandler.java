// Stand-in for the host platform's KillableColoredProcessHandler: a coloured process handler whose process can be killed.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Set;

/**
 * This adds nothing to ColoredProcessHandler here, so stopping it is the plain destroy it
 * inherits, with no soft kill first.
 */
public class KillableColoredProcessHandler extends ColoredProcessHandler {
  public KillableColoredProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  public KillableColoredProcessHandler(@NotNull Process process, @NotNull String commandLine) {
    super(process, commandLine);
  }

  public KillableColoredProcessHandler(@NotNull Process process, @NotNull String commandLine, @Nullable Charset charset) {
    super(process, commandLine, charset);
  }

  public KillableColoredProcessHandler(@NotNull Process process, @NotNull String commandLine, @Nullable Charset charset,
                                       @Nullable Set<File> filesToDelete) {
    super(process, commandLine, charset, filesToDelete);
  }
}
