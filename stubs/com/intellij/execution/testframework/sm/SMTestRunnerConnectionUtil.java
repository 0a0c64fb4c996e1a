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

  public static @NotNull BaseTestsOutputConsoleView createAndAttachConsole(@NotNull String testFrameworkName,
                                                                          @NotNull ProcessHandler processHandler,
                                                                          @NotNull SMTRunnerConsoleProperties consoleProperties)
    throws ExecutionException {
    BaseTestsOutputConsoleView console = new BaseTestsOutputConsoleView(consoleProperties);
    console.attachToProcess(processHandler);
    return console;
  }
}
