// Stand-in for the host platform's SMTRunnerConsoleView: the console of a test run; attached to a process, it reads the run's output into the test tree its results viewer holds.
package com.intellij.execution.testframework.sm.runner.ui;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.testframework.sm.SMCustomMessagesParsing;
import com.intellij.execution.testframework.sm.runner.GeneralTestEventsProcessor;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.testframework.ui.BaseTestsOutputConsoleView;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class SMTRunnerConsoleView extends BaseTestsOutputConsoleView {
  private final SMTestProxy.SMRootTestProxy myTestsRoot = new SMTestProxy.SMRootTestProxy();
  private final SMTestRunnerResultsForm myResultsViewer;

  public SMTRunnerConsoleView(@NotNull SMTRunnerConsoleProperties properties) {
    super(properties);
    myResultsViewer = new SMTestRunnerResultsForm(myTestsRoot, properties);
  }

  /** Prints the output, and hands it to the properties' own converter (or a plain one) that builds the test tree. */
  @Override
  public void attachToProcess(@NotNull ProcessHandler processHandler) {
    super.attachToProcess(processHandler);
    myTestsRoot.setHandler(processHandler);
    SMTRunnerConsoleProperties properties = getProperties();
    String testFrameworkName = properties.getTestFrameworkName();
    OutputToGeneralTestEventsConverter converter = properties instanceof SMCustomMessagesParsing parsing
                                                   ? parsing.createTestEventsConverter(testFrameworkName, properties)
                                                   : new OutputToGeneralTestEventsConverter(testFrameworkName, false, false, false);
    GeneralTestEventsProcessor processor = new GeneralTestEventsProcessor(properties.getProject(), testFrameworkName, myTestsRoot);
    processor.addEventsListener(myResultsViewer);
    converter.setProcessor(processor);
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        converter.process(event.getText(), outputType);
      }

      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        converter.flushBufferOnProcessTermination(event.getExitCode());
        if (!myTestsRoot.isFinal()) processor.onFinishTesting();
      }
    });
  }

  public @NotNull SMTestRunnerResultsForm getResultsViewer() {
    return myResultsViewer;
  }
}
