// Stand-in for the host platform's SMTRunnerEventsAdapter: a test run listener that overrides only what it needs.
package com.intellij.execution.testframework.sm.runner;

import org.jetbrains.annotations.NotNull;

public class SMTRunnerEventsAdapter implements SMTRunnerEventsListener {
  @Override
  public void onTestingStarted(@NotNull SMTestProxy.SMRootTestProxy testsRoot) {
  }

  @Override
  public void onTestingFinished(@NotNull SMTestProxy.SMRootTestProxy testsRoot) {
  }
}
