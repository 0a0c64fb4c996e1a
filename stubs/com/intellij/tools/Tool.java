// Stand-in for the host platform's Tool (an external tool): builds a command line that runs inside a WSL distribution.
package com.intellij.tools;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class Tool {
  /** wsl.exe -d &lt;distribution&gt; [--cd dir] -- exe args..., with the command line's environment and charset. */
  public static @NotNull GeneralCommandLine createWslCommandLine(@Nullable Project project,
                                                                 @NotNull WSLDistribution wsl,
                                                                 @NotNull GeneralCommandLine commandLine,
                                                                 @Nullable String workingDirectory,
                                                                 @NotNull String exePath) {
    List<String> command = new ArrayList<>(List.of("wsl.exe", "-d", wsl.getMsId()));
    if (workingDirectory != null && !workingDirectory.isEmpty()) {
      String wslDir = wsl.getWslPath(workingDirectory);
      command.add("--cd");
      command.add(wslDir != null ? wslDir : workingDirectory);
    }
    command.add("--");
    command.add(exePath);
    command.addAll(commandLine.getParameters());
    GeneralCommandLine result = new GeneralCommandLine(command);
    result.withEnvironment(commandLine.getEnvironment());
    result.withCharset(commandLine.getCharset());
    result.setRedirectErrorStream(commandLine.isRedirectErrorStream());
    return result;
  }
}
