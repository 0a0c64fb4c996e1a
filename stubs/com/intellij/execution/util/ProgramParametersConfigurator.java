// Stand-in for the host platform's ProgramParametersConfigurator: turns a program-parameters string into a list (no IDE macros here).
package com.intellij.execution.util;

import com.intellij.execution.configurations.ParametersList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class ProgramParametersConfigurator {
  public static @NotNull List<String> expandMacrosAndParseParameters(@Nullable String parametersString) {
    if (parametersString == null || parametersString.isBlank()) return List.of();
    return List.of(ParametersList.parse(parametersString));
  }
}
