// Stand-in for the host platform's TestConsoleProperties: what a test console knows of its run (project, configuration, settings).
package com.intellij.execution.testframework;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.util.config.BooleanProperty;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

public abstract class TestConsoleProperties {
  public static final BooleanProperty HIDE_PASSED_TESTS = new BooleanProperty("hidePassedTests", true);
  public static final BooleanProperty HIDE_IGNORED_TEST = new BooleanProperty("hideIgnoredTests", false);
  public static final BooleanProperty SCROLL_TO_SOURCE = new BooleanProperty("scrollToSource", false);
  public static final BooleanProperty SELECT_FIRST_DEFECT = new BooleanProperty("selectFirtsDefect", false);

  private final Map<String, Boolean> myProperties = new HashMap<>();
  private boolean myIdBasedTestTree;
  private boolean myUsePredefinedMessageFilter = true;
  private boolean myPrintTestingStartedTime = true;

  public abstract @NotNull Project getProject();

  public abstract @NotNull RunConfiguration getConfiguration();

  /** Whether the test tree is built from node ids rather than from names. */
  public boolean isIdBasedTestTree() {
    return myIdBasedTestTree;
  }

  public void setIdBasedTestTree(boolean idBasedTestTree) {
    myIdBasedTestTree = idBasedTestTree;
  }

  public boolean isUsePredefinedMessageFilter() {
    return myUsePredefinedMessageFilter;
  }

  public void setUsePredefinedMessageFilter(boolean usePredefinedMessageFilter) {
    myUsePredefinedMessageFilter = usePredefinedMessageFilter;
  }

  public boolean isPrintTestingStartedTime() {
    return myPrintTestingStartedTime;
  }

  public void setPrintTestingStartedTime(boolean printTestingStartedTime) {
    myPrintTestingStartedTime = printTestingStartedTime;
  }

  /** Sets the property unless it has a value already. */
  protected void setIfUndefined(@NotNull BooleanProperty property, boolean value) {
    myProperties.putIfAbsent(property.getName(), value);
  }

  /** The console that the run's plain output is printed to. */
  public @NotNull ConsoleView createConsole() {
    return new ConsoleViewImpl(getProject(), true);
  }
}
