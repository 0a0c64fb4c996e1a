// Stand-in for the host platform's ExecutionConsoleEx: a console that lays out its own tabs in the run window.
package com.intellij.execution.ui;

import org.jetbrains.annotations.NotNull;

public interface ExecutionConsoleEx extends ExecutionConsole {
  void buildUi(@NotNull RunnerLayoutUi layoutUi);
}
