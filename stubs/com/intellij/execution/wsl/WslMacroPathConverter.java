// Stand-in for the host platform's WslMacroPathConverter: turns the Windows paths macros expand to into paths inside a WSL distribution.
package com.intellij.execution.wsl;

import com.intellij.ide.macro.MacroPathConverter;
import org.jetbrains.annotations.NotNull;

public class WslMacroPathConverter implements MacroPathConverter {
  private final WSLDistribution myWsl;

  public WslMacroPathConverter(@NotNull WSLDistribution wsl) {
    myWsl = wsl;
  }

  @Override
  public @NotNull String convertPath(@NotNull String path) {
    String wslPath = myWsl.getWslPath(path);
    return wslPath != null ? wslPath : path;
  }
}
