package com.intellij.lang.javascript.service.protocol;

import org.jetbrains.annotations.NotNull;

/**
 * The node command line of a language service while it is being built: the executable and the environment.
 */
public interface JSCommandLineBuilder {
  void setExePath(@NotNull String exePath);

  void setEnvironment(@NotNull String name, @NotNull String value);
}
