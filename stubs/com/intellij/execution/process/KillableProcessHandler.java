// Stand-in for the host platform's KillableProcessHandler: a process handler whose process can be killed.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

/**
 * Killing here is only Process.destroy, unlike the platform's handler, which can first ask the
 * process to stop softly before killing it forcibly.
 */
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

  /** The files are deleted when the process ends. */
  public KillableProcessHandler(@NotNull Process process, @NotNull String commandLine, @Nullable Charset charset,
                                @Nullable java.util.Set<java.io.File> filesToDelete) {
    super(process, commandLine, charset);
    if (filesToDelete != null && !filesToDelete.isEmpty()) {
      addProcessListener(new ProcessListener() {
        @Override
        public void processTerminated(@NotNull ProcessEvent event) {
          for (java.io.File file : filesToDelete) {
            com.intellij.openapi.util.io.FileUtil.delete(file);
          }
        }
      });
    }
  }

}
