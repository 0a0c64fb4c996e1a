// Stand-in for the host platform's SMTestProxy: a node of the test tree built from a test runner's service messages.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.process.ProcessHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SMTestProxy {
  private final String myName;
  private final boolean myIsSuite;

  public SMTestProxy(@NotNull String testName, boolean isSuite) {
    myName = testName;
    myIsSuite = isSuite;
  }

  public @NotNull String getName() {
    return myName;
  }

  public boolean isSuite() {
    return myIsSuite;
  }

  /** The root of one run's test tree; it knows the process that produced it. */
  public static class SMRootTestProxy extends SMTestProxy {
    private ProcessHandler myHandler;

    public SMRootTestProxy() {
      super("[root]", true);
    }

    public @Nullable ProcessHandler getHandler() {
      return myHandler;
    }

    public void setHandler(@Nullable ProcessHandler handler) {
      myHandler = handler;
    }
  }
}
