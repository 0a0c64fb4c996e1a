// Stand-in for the host platform's BaseTestsOutputConsoleView: the console of a test run (here the plain console its output is printed to).
package com.intellij.execution.testframework.ui;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import org.jetbrains.annotations.NotNull;

public class BaseTestsOutputConsoleView extends ConsoleViewImpl {
  private final SMTRunnerConsoleProperties myProperties;

  public BaseTestsOutputConsoleView(@NotNull SMTRunnerConsoleProperties properties) {
    super(properties.getProject(), true);
    myProperties = properties;
  }

  public @NotNull SMTRunnerConsoleProperties getProperties() {
    return myProperties;
  }

  /** The console that prints the output; here the view itself. */
  public @NotNull com.intellij.execution.ui.ConsoleView getConsole() {
    return this;
  }
}
