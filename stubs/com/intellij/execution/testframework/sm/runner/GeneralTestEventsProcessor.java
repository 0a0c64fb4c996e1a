// Stand-in for the host platform's GeneralTestEventsProcessor: builds one run's test tree from test events and tells its listeners and the project's test-status topic.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds a tree under the given root, nesting each started suite or test under the innermost open
 * suite and finding running tests by name. Unlike the platform class, which is abstract and takes
 * event objects, this one is concrete and takes plain names.
 */
public class GeneralTestEventsProcessor {
  private final Project myProject;
  private final String myTestFrameworkName;
  private final SMTestProxy.SMRootTestProxy myTestsRoot;
  private final List<SMTRunnerEventsListener> myListeners = new CopyOnWriteArrayList<>();
  private final Deque<SMTestProxy> mySuites = new ArrayDeque<>();
  private final Map<String, SMTestProxy> myRunningTests = new ConcurrentHashMap<>();
  private final StringBuilder myUncapturedOutput = new StringBuilder();

  public GeneralTestEventsProcessor(@Nullable Project project, @NotNull String testFrameworkName,
                                    @NotNull SMTestProxy.SMRootTestProxy testsRootProxy) {
    myProject = project;
    myTestFrameworkName = testFrameworkName;
    myTestsRoot = testsRootProxy;
    if (project != null) myListeners.add(project.getMessageBus().syncPublisher(SMTRunnerEventsListener.TEST_STATUS));
  }

  public void addEventsListener(@NotNull SMTRunnerEventsListener listener) {
    myListeners.add(listener);
  }

  public @NotNull SMTestProxy.SMRootTestProxy getTestsRoot() {
    return myTestsRoot;
  }

  public synchronized void onStartTesting() {
    for (SMTRunnerEventsListener listener : myListeners) listener.onTestingStarted(myTestsRoot);
  }

  public synchronized void onFinishTesting() {
    myTestsRoot.setFinished();
    for (SMTRunnerEventsListener listener : myListeners) listener.onTestingFinished(myTestsRoot);
  }

  private SMTestProxy currentSuite() {
    SMTestProxy suite = mySuites.peek();
    return suite != null ? suite : myTestsRoot;
  }

  /**
   * Only the start, the end and failures of testing reach listeners in this stub, while the
   * platform processor also reports suites, test starts and ignored tests.
   */
  public synchronized void onSuiteStarted(@NotNull String name, @Nullable String locationUrl) {
    SMTestProxy suite = new SMTestProxy(name, true, locationUrl);
    currentSuite().addChild(suite);
    mySuites.push(suite);
  }

  public synchronized void onSuiteFinished(@NotNull String name) {
    SMTestProxy suite = mySuites.peek();
    if (suite != null && suite.getName().equals(name)) {
      mySuites.pop();
      suite.setFinished();
    }
  }

  public synchronized void onTestStarted(@NotNull String name, @Nullable String locationUrl) {
    SMTestProxy test = new SMTestProxy(name, false, locationUrl);
    currentSuite().addChild(test);
    myRunningTests.put(name, test);
  }

  public synchronized void onTestFailed(@NotNull String name, @NotNull String message, @Nullable String stacktrace) {
    SMTestProxy test = myRunningTests.get(name);
    if (test == null) return;
    test.setTestFailed(message, stacktrace);
    for (SMTRunnerEventsListener listener : myListeners) listener.onTestFailed(test);
  }

  public synchronized void onTestIgnored(@NotNull String name) {
    SMTestProxy test = myRunningTests.get(name);
    if (test != null) test.setTestIgnored();
  }

  public synchronized void onTestFinished(@NotNull String name) {
    SMTestProxy test = myRunningTests.remove(name);
    if (test != null) test.setFinished();
  }

  /** Output that is no service message. */
  public synchronized void onUncapturedOutput(@NotNull String text, @NotNull Key outputType) {
    myUncapturedOutput.append(text);
  }

  public synchronized @NotNull String getUncapturedOutput() {
    return myUncapturedOutput.toString();
  }
}
