// Stand-in for the host platform's SMTestRunnerResultsForm: the results view of a test console, over its test tree.
package com.intellij.execution.testframework.sm.runner.ui;

import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.TestFrameworkRunningModel;
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMTestRunnerResultsForm implements TestFrameworkRunningModel, TestResultsViewer, SMTRunnerEventsListener {
  private final SMTestProxy.SMRootTestProxy myTestsRoot;
  private final TestConsoleProperties myProperties;
  private final List<EventsListener> myEventsListeners = new CopyOnWriteArrayList<>();
  private final javax.swing.JTree myTreeView = new javax.swing.JTree(new Object[0]);
  private volatile AbstractTestProxy mySelectedTest;

  public SMTestRunnerResultsForm(@NotNull SMTestProxy.SMRootTestProxy testsRoot, @NotNull TestConsoleProperties properties) {
    myTestsRoot = testsRoot;
    myProperties = properties;
  }

  @Override
  public @NotNull AbstractTestProxy getRoot() {
    return myTestsRoot;
  }

  public @NotNull SMTestProxy.SMRootTestProxy getTestsRootNode() {
    return myTestsRoot;
  }

  /** The tree of the run's tests (the stand-in's tree shows no nodes). */
  public @NotNull javax.swing.JTree getTreeView() {
    return myTreeView;
  }

  /** Selects the test in the tree. */
  public void selectAndNotify(@org.jetbrains.annotations.Nullable AbstractTestProxy testProxy) {
    // This only records the proxy for getSelectedTest: no tree node is selected and no listener
    // hears of it, unlike the platform results form.
    mySelectedTest = testProxy;
  }

  public @org.jetbrains.annotations.Nullable AbstractTestProxy getSelectedTest() {
    return mySelectedTest;
  }

  @Override
  public @NotNull TestConsoleProperties getProperties() {
    return myProperties;
  }

  @Override
  public void addEventsListener(@NotNull EventsListener listener) {
    myEventsListeners.add(listener);
  }

  @Override
  public void onTestingStarted(@NotNull SMTestProxy.SMRootTestProxy testsRoot) {
    for (EventsListener listener : myEventsListeners) listener.onTestingStarted(this);
  }

  @Override
  public void onTestingFinished(@NotNull SMTestProxy.SMRootTestProxy testsRoot) {
    for (EventsListener listener : myEventsListeners) listener.onTestingFinished(this);
  }
}
