// Stand-in for the host platform's SMTestProxy: a node of the test tree built from a test runner's service messages.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.process.ProcessHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SMTestProxy extends com.intellij.execution.testframework.AbstractTestProxy {
  private final String myName;
  private final boolean myIsSuite;

  public SMTestProxy(@NotNull String testName, boolean isSuite) {
    myName = testName;
    myIsSuite = isSuite;
  }

  private final java.util.List<SMTestProxy> myChildren = new java.util.concurrent.CopyOnWriteArrayList<>();
  private SMTestProxy myParent;
  private String myLocationUrl;
  private boolean myFinished;
  private boolean myFailed;
  private boolean myIgnored;
  private String myErrorMessage;
  private String myStacktrace;

  public SMTestProxy(@NotNull String testName, boolean isSuite, @Nullable String locationUrl) {
    this(testName, isSuite);
    myLocationUrl = locationUrl;
  }

  public void addChild(@NotNull SMTestProxy child) {
    child.myParent = this;
    myChildren.add(child);
  }

  public @NotNull java.util.List<SMTestProxy> getChildren() {
    return myChildren;
  }

  public @Nullable SMTestProxy getParent() {
    return myParent;
  }

  /** This node's tests (leaves) and those of all nodes under it. */
  public @NotNull java.util.List<SMTestProxy> getAllTests() {
    java.util.List<SMTestProxy> tests = new java.util.ArrayList<>();
    // Whether a test fails comes here only from setTestFailed flags, checked down through the
    // subtree on every call; the platform class reads it from the node's current state object
    // instead.
    if (isLeaf() && myParent != null) tests.add(this);
    for (SMTestProxy child : myChildren) tests.addAll(child.getAllTests());
    return tests;
  }

  @Override
  public boolean isLeaf() {
    return myChildren.isEmpty() && !myIsSuite;
  }

  @Override
  public @Nullable String getLocationUrl() {
    return myLocationUrl;
  }

  public void setFinished() {
    myFinished = true;
  }

  public boolean isFinal() {
    return myFinished;
  }

  public void setTestFailed(@NotNull String message, @Nullable String stacktrace) {
    myFailed = true;
    myErrorMessage = message;
    myStacktrace = stacktrace;
  }

  public void setTestIgnored() {
    myIgnored = true;
  }

  public boolean isIgnored() {
    return myIgnored;
  }

  /** A failed test, or a suite with a failed test in it. */
  @Override
  public boolean isDefect() {
    if (myFailed) return true;
    for (SMTestProxy child : myChildren) {
      if (child.isDefect()) return true;
    }
    return false;
  }

  public boolean isPassed() {
    return myFinished && !isDefect() && !myIgnored;
  }

  public @Nullable String getErrorMessage() {
    return myErrorMessage;
  }

  public @Nullable String getStacktrace() {
    return myStacktrace;
  }

  @Override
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
