// Stand-in for the host platform's TestResultsViewer: the test tree view of a run, telling its listeners when testing starts and finishes.
package com.intellij.execution.testframework.sm.runner.ui;

import org.jetbrains.annotations.NotNull;

public interface TestResultsViewer {
  void addEventsListener(@NotNull EventsListener listener);

  interface EventsListener {
    default void onTestingStarted(@NotNull TestResultsViewer sender) {
    }

    default void onTestingFinished(@NotNull TestResultsViewer sender) {
    }
  }
}
