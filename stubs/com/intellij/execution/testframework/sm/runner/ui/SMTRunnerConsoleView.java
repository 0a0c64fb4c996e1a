// Stand-in for the host platform's SMTRunnerConsoleView: the console of a test run; attached to a process, it reads the run's output into the test tree its results viewer holds.
package com.intellij.execution.testframework.sm.runner.ui;

import com.intellij.execution.process.AnsiEscapeDecoder;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.testframework.sm.SMCustomMessagesParsing;
import com.intellij.execution.testframework.sm.runner.GeneralTestEventsProcessor;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsAdapter;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.testframework.ui.BaseTestsOutputConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class SMTRunnerConsoleView extends BaseTestsOutputConsoleView {
  private final SMTestProxy.SMRootTestProxy myTestsRoot = new SMTestProxy.SMRootTestProxy();
  private final SMTestRunnerResultsForm myResultsViewer;

  public SMTRunnerConsoleView(@NotNull SMTRunnerConsoleProperties properties) {
    super(properties);
    myResultsViewer = new SMTestRunnerResultsForm(myTestsRoot, properties);
  }

  /**
   * Hands the output to the properties' own converter (or a plain one) that builds the test tree, and prints what the host's
   * test console shows of it: the output that is no service message, and each failed test's message and stack trace, their colour escapes decoded.
   */
  @Override
  public void attachToProcess(@NotNull ProcessHandler processHandler) {
    myTestsRoot.setHandler(processHandler);
    SMTRunnerConsoleProperties properties = getProperties();
    String testFrameworkName = properties.getTestFrameworkName();
    OutputToGeneralTestEventsConverter converter = properties instanceof SMCustomMessagesParsing parsing
                                                   ? parsing.createTestEventsConverter(testFrameworkName, properties)
                                                   : new OutputToGeneralTestEventsConverter(testFrameworkName, false, false, false);
    GeneralTestEventsProcessor processor = new GeneralTestEventsProcessor(properties.getProject(), testFrameworkName, myTestsRoot) {
      @Override
      public synchronized void onUncapturedOutput(@NotNull String text, @NotNull Key outputType) {
        super.onUncapturedOutput(text, outputType);
        print(text, ConsoleViewContentType.getConsoleViewType(outputType));
      }
    };
    processor.addEventsListener(myResultsViewer);
    processor.addEventsListener(new SMTRunnerEventsAdapter() {
      @Override
      public void onTestFailed(@NotNull SMTestProxy test) {
        String stacktrace = test.getStacktrace();
        new AnsiEscapeDecoder().escapeText(test.getErrorMessage() + "\n" + (stacktrace != null ? stacktrace + "\n" : ""), ProcessOutputTypes.STDERR,
                                           (text, attributes) -> print(text, ConsoleViewContentType.getConsoleViewType(attributes)));
      }
    });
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
