// Stand-in for the host platform's TestFrameworkRunningModel: the test tree of a run and the console properties it was made with.
package com.intellij.execution.testframework;

import org.jetbrains.annotations.NotNull;

public interface TestFrameworkRunningModel {
  @NotNull AbstractTestProxy getRoot();

  @NotNull TestConsoleProperties getProperties();
}
