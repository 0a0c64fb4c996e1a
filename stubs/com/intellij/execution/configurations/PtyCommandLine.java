// Stand-in for the host platform's PtyCommandLine: a command line that carries pseudo-terminal settings (the process starts as a plain one).
package com.intellij.execution.configurations;

import com.intellij.execution.process.LocalPtyOptions;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class PtyCommandLine extends GeneralCommandLine {
  private LocalPtyOptions myOptions = getDefaultPtyOptions();

  public PtyCommandLine() {
  }

  public PtyCommandLine(@NotNull List<String> command) {
    super(command);
  }

  public static @NotNull LocalPtyOptions getDefaultPtyOptions() {
    return LocalPtyOptions.DEFAULT.builder().consoleMode(true).build();
  }

  public @NotNull LocalPtyOptions getPtyOptions() {
    return myOptions;
  }

  public @NotNull PtyCommandLine withOptions(@NotNull LocalPtyOptions options) {
    myOptions = options;
    return this;
  }

  public @NotNull PtyCommandLine withInitialColumns(int initialColumns) {
    myOptions = myOptions.builder().initialColumns(initialColumns).build();
    return this;
  }

  public @NotNull PtyCommandLine withInitialRows(int initialRows) {
    myOptions = myOptions.builder().initialRows(initialRows).build();
    return this;
  }
}
