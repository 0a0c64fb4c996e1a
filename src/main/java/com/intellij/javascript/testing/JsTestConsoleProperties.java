/*
 * Console properties for JavaScript test runs. They collect stack-trace filters in one composite,
 * keep an optional Node target run, and create a test events converter. When that converter
 * receives its processor, it hands the filter and target run to JSTestFailedLineManager.
 * getErrorNavigatable uses the same manager to map a failed test's location to its failing line,
 * but only after at least one filter has been added.
 */
package com.intellij.javascript.testing;

import com.intellij.execution.Executor;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.filters.CompositeFilter;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.SMCustomMessagesParsing;
import com.intellij.execution.testframework.sm.runner.GeneralTestEventsProcessor;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsTestConsoleProperties extends SMTRunnerConsoleProperties implements SMCustomMessagesParsing {
  private final CompositeFilter myStackTraceFilter;
  private final NodeTargetRun myTargetRun;

  public JsTestConsoleProperties(@NotNull RunConfiguration config, @NotNull String testFrameworkName, @NotNull Executor executor) {
    // Without a target run, getTargetRun returns null and the converter registers with a null
    // target run.
    this(config, testFrameworkName, executor, null);
  }

  public JsTestConsoleProperties(@NotNull RunConfiguration config,
                                 @NotNull String testFrameworkName,
                                 @NotNull Executor executor,
                                 @Nullable NodeTargetRun targetRun) {
    super(config, testFrameworkName, executor);
    myTargetRun = targetRun;
    // The composite starts empty and is filled through addStackTraceFilter.
    myStackTraceFilter = new CompositeFilter(config.getProject());
  }

  public void addStackTraceFilter(@NotNull Filter filter) {
    myStackTraceFilter.addFilter(filter);
  }

  @NotNull
  public List<Filter> getStackTrackFilters() {
    return myStackTraceFilter.getFilters();
  }

  @Override
  public @Nullable Navigatable getErrorNavigatable(@NotNull Location<?> location, @NotNull String stacktrace) {
    // With no filters registered, no failed-line navigation is offered, even if the manager could
    // resolve one.
    if (myStackTraceFilter.isEmpty()) {
      return null;
    }
    final JSTestFailedLineManager manager = JSTestFailedLineManager.getInstance(getProject());
    final JSTestFailedLineManager.ResolveResult failedLine = manager.findFailedLineForTest(location.getPsiElement());
    return failedLine != null ? failedLine.getDescriptor() : null;
  }

  @Override
  public OutputToGeneralTestEventsConverter createTestEventsConverter(@NotNull String testFrameworkName,
                                                                      @NotNull TestConsoleProperties consoleProperties) {
    // The passed properties must be a JsTestConsoleProperties, otherwise the cast throws a
    // ClassCastException.
    return new JSTestEventsConverter((JsTestConsoleProperties)consoleProperties);
  }

  @Nullable
  public NodeTargetRun getTargetRun() {
    return myTargetRun;
  }

  public static class JSTestEventsConverter extends OutputToGeneralTestEventsConverter {
    private final Project myProject;
    private final Filter myStackTraceFilter;
    private JsTestConsoleProperties myConsoleProperties;

    protected JSTestEventsConverter(@NotNull JsTestConsoleProperties consoleProperties) {
      // The last argument is true only when the test tree is not id-based.
      super(consoleProperties.getTestFrameworkName(), true, false, !consoleProperties.isIdBasedTestTree());
      myConsoleProperties = consoleProperties;
      myProject = consoleProperties.getProject();
      // The converter shares the same composite instance, so filters added to the properties later
      // still reach the manager.
      myStackTraceFilter = consoleProperties.myStackTraceFilter;
    }

    /**
     * @deprecated stdinEnabled is not used anymore and this constructor will be removed.
     */
    @Deprecated(forRemoval = true)
    public JSTestEventsConverter(String testFrameworkName, boolean stdinEnabled) {
      // This path leaves the project, filter and console properties unset, so setProcessor never
      // registers with JSTestFailedLineManager.
      super(testFrameworkName, false, false, false);
      myProject = null;
      myStackTraceFilter = null;
    }

    @Override
    public void setProcessor(@Nullable GeneralTestEventsProcessor processor) {
      // Registration needs a non-null processor plus the project and filter that only the
      // protected constructor sets. The superclass still receives the processor in every case,
      // including null.
      if (processor != null && myProject != null && myStackTraceFilter != null) {
        NodeTargetRun targetRun = myConsoleProperties != null ? myConsoleProperties.getTargetRun() : null;
        final JSTestFailedLineManager manager = JSTestFailedLineManager.getInstance(myProject);
        manager.onTestConfigurationStarted(processor, myStackTraceFilter, targetRun);
      }
      super.setProcessor(processor);
    }
  }
}
