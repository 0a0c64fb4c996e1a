/*
 * Holds what a Jest test console needs on top of the shared JavaScript test properties: the
 * locator that resolves test tree nodes back to code, and whether the run uses a terminal console.
 * Both are fixed at construction and only read afterwards. getConfiguration narrows the inherited
 * result to JestRunConfiguration, the only kind the constructor accepts.
 */
package com.intellij.javascript.jest;

import com.intellij.execution.Executor;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.testing.JsTestConsoleProperties;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Console properties of a Jest run: the test tree is built from the messages of the Jest reporter, and
 * failed tests are rerun through {@link JestRerunFailedTestAction}.
 */
public class JestConsoleProperties extends JsTestConsoleProperties {
  /**
   * Passed to the base class as the framework name of every Jest console.
   */
  public static final String FRAMEWORK_NAME = "JestJavaScriptTestRunner";

  private final SMTestLocator myLocator;
  private final boolean myWithTerminalConsole;

  public JestConsoleProperties(@NotNull JestRunConfiguration configuration,
                               @NotNull Executor executor,
                               @NotNull SMTestLocator locator,
                               boolean withTerminalConsole,
                               @Nullable NodeTargetRun targetRun) {
    super(configuration, FRAMEWORK_NAME, executor, targetRun);
    myLocator = locator;
    myWithTerminalConsole = withTerminalConsole;
  }

  @Override
  public @NotNull SMTestLocator getTestLocator() {
    return myLocator;
  }

  public boolean isWithTerminalConsole() {
    return myWithTerminalConsole;
  }

  @Override
  public @NotNull JestRunConfiguration getConfiguration() {
    // The cast relies on the constructor accepting only a JestRunConfiguration.
    return (JestRunConfiguration)super.getConfiguration();
  }

  public @NotNull JestRerunFailedTestAction createRerunFailedTestsAction(@NotNull ConsoleView consoleView) {
    // The console view must be an SMTRunnerConsoleView; any other kind fails this cast with a
    // ClassCastException.
    return new JestRerunFailedTestAction((SMTRunnerConsoleView)consoleView, this);
  }
}
