// Stand-in for the host platform's SMTRunnerEventsListener: the project-wide topic of test run events.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public interface SMTRunnerEventsListener {
  Topic<SMTRunnerEventsListener> TEST_STATUS = new Topic<>("test status", SMTRunnerEventsListener.class);

  void onTestingStarted(@NotNull SMTestProxy.SMRootTestProxy testsRoot);

  void onTestingFinished(@NotNull SMTestProxy.SMRootTestProxy testsRoot);

  default void onTestFailed(@NotNull SMTestProxy test) {
  }
}
