// Stand-in for the host platform's OSProcessHandler: starts a command line and watches the process.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class OSProcessHandler extends BaseOSProcessHandler {
  public OSProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    this(commandLine.createProcess(), commandLine.getCommandLineString(), commandLine.getCharset());
  }

  public OSProcessHandler(@NotNull Process process, @NotNull String commandLine) {
    // Null charset in this stub, whereas the platform uses the IDE's default encoding.
    this(process, commandLine, null);
  }

  public OSProcessHandler(@NotNull Process process, @NotNull String commandLine, @Nullable Charset charset) {
    super(process, commandLine, charset);
  }
}
