// Stand-in for the host platform's TextConsoleBuilder: makes a plain text console.
package com.intellij.execution.filters;

import com.intellij.execution.ui.ConsoleView;
import org.jetbrains.annotations.NotNull;

public abstract class TextConsoleBuilder {
  public abstract @NotNull ConsoleView getConsole();
}
