// Stand-in for the host platform's web-core CommandLineUtil: the working directory of a command line.
package com.intellij.webcore.util;

import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;

import java.io.File;

public final class CommandLineUtil {
  private CommandLineUtil() {
  }

  /** Sets the working directory; with {@code setPwdEnv} also the PWD variable, as a shell would. */
  public static void setWorkingDirectory(@NotNull GeneralCommandLine commandLine, @NotNull File workingDirectory, boolean setPwdEnv) {
    commandLine.withWorkDirectory(workingDirectory);
    if (setPwdEnv) {
      commandLine.getEnvironment().put("PWD", workingDirectory.getAbsolutePath());
    }
  }
}
