// Stand-in for the host platform's TestRunnerBundle: the test runner's messages (the key itself where none is given).
package com.intellij.execution.testframework;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class TestRunnerBundle extends DynamicBundle {
  private static final TestRunnerBundle INSTANCE = new TestRunnerBundle();

  private TestRunnerBundle() {
    super("messages.TestRunnerBundle");
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
