// Stand-in for the host platform's SMTestRunnerConnectionUtil: makes the console of a test run and attaches it to the run's process.
package com.intellij.execution.testframework.sm;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.ui.BaseTestsOutputConsoleView;
import org.jetbrains.annotations.NotNull;

public final class SMTestRunnerConnectionUtil {
  private SMTestRunnerConnectionUtil() {
  }

  /** A test-tree console not yet attached to a process. */
  public static @NotNull BaseTestsOutputConsoleView createConsole(@NotNull String testFrameworkName,
                                                                 @NotNull SMTRunnerConsoleProperties consoleProperties) {
    return new com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView(consoleProperties);
  }

  public static @NotNull BaseTestsOutputConsoleView createAndAttachConsole(@NotNull String testFrameworkName,
                                                                          @NotNull ProcessHandler processHandler,
                                                                          @NotNull SMTRunnerConsoleProperties consoleProperties)
    throws ExecutionException {
    BaseTestsOutputConsoleView console = createConsole(testFrameworkName, consoleProperties);
    console.attachToProcess(processHandler);
    return console;
  }
}
