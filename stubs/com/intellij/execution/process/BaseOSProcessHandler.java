// Stand-in for the host platform's BaseOSProcessHandler: the handler of an operating-system process.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class BaseOSProcessHandler extends BaseProcessHandler<Process> {
  public BaseOSProcessHandler(@NotNull Process process, @NotNull String commandLine, @Nullable Charset charset) {
    super(process, commandLine, charset);
  }
}
