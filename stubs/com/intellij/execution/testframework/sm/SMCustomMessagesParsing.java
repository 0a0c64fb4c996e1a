// Stand-in for the host platform's SMCustomMessagesParsing: console properties that make their own test events converter.
package com.intellij.execution.testframework.sm;

import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import org.jetbrains.annotations.NotNull;

public interface SMCustomMessagesParsing {
  OutputToGeneralTestEventsConverter createTestEventsConverter(@NotNull String testFrameworkName,
                                                               @NotNull TestConsoleProperties consoleProperties);
}
