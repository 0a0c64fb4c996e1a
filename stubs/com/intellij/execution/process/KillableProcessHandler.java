// Stand-in for the host platform's KillableProcessHandler: a process handler whose process can be killed.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class KillableProcessHandler extends OSProcessHandler {
  public KillableProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  public KillableProcessHandler(@NotNull Process process, @NotNull String commandLine) {
    super(process, commandLine);
  }

  public KillableProcessHandler(@NotNull Process process, @NotNull String commandLine, @Nullable Charset charset) {
    super(process, commandLine, charset);
  }

  public void killProcess() {
    myProcess.destroyForcibly();
  }
}
