package com.intellij.javascript.nodejs.interpreter.wsl;

import com.intellij.execution.wsl.WSLDistribution;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WslCommandLineConfigurator {
  private static final String[] UNC_PREFIXES = {"\\\\wsl$\\", "\\\\wsl.localhost\\"};

  private WslCommandLineConfigurator() {
  }

  /**
   * Turns a Windows UNC path into the distribution's file system, e.g. //wsl$/Ubuntu/home/app (with backslashes) becomes
   * /home/app for the Ubuntu distribution. Null when the path is no UNC path of that distribution.
   */
  public static @Nullable String convertUncPathToWsl(@NotNull String path, @NotNull WSLDistribution distribution) {
    for (String prefix : UNC_PREFIXES) {
      if (!path.regionMatches(true, 0, prefix, 0, prefix.length())) continue;
      String rest = path.substring(prefix.length());
      int separator = rest.indexOf('\\');
      String distributionName = separator < 0 ? rest : rest.substring(0, separator);
      if (!distributionName.equalsIgnoreCase(distribution.getMsId())) return null;
      return separator < 0 ? "/" : rest.substring(separator).replace('\\', '/');
    }
    return null;
  }
}
