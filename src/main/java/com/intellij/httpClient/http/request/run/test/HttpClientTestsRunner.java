/*
 * Runs the given tests one after another and times each one in wall-clock milliseconds. Start,
 * optional failure and end are reported through the results printer that the helper service
 * provides. Only HttpClientAssertionException counts as a failure. Any other exception leaves the
 * loop, which skips the end message and the remaining tests.
 */
package com.intellij.httpClient.http.request.run.test;

import com.intellij.httpClient.http.request.run.HttpClientAssertionException;
import com.intellij.httpClient.http.request.run.HttpClientTest;
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService;
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Runs the tests a handler script registered, printing each one's outcome as the test tree's messages.
 */
public final class HttpClientTestsRunner {
  private HttpClientTestsRunner() {
  }

  /**
   * @return how many tests failed
   */
  public static int runTests(@NotNull HttpClientOutputPrinter printer, @NotNull List<HttpClientTest> tests) {
    HttpRequestExecutionHelperService.HttpClientTestResultsPrinter resultsPrinter =
      HttpRequestExecutionHelperService.getInstance().provideTestResultPrinter();
    int errorCount = 0;
    for (HttpClientTest test : tests) {
      resultsPrinter.printTestStart(printer, test.getName(), test.getLocationHint());
      long start = System.currentTimeMillis();
      try {
        test.run();
      }
      catch (HttpClientAssertionException e) {
        errorCount++;
        // The assertion's own hint wins over the test's hint. For example, message "expected 200"
        // with hint L becomes "expected 200\n  at L". With neither hint, no "at" line is added.
        String location = e.getLocationHint() != null ? e.getLocationHint() : test.getLocationHint();
        resultsPrinter.printTestFailed(printer, test.getName(), e.getMessage() + (location != null ? "\n  at " + location : ""));
      }
      // The end is printed for failed tests too, so every started test is closed. The measured
      // time includes the time spent reporting the failure.
      resultsPrinter.printTestEnd(printer, test.getName(), System.currentTimeMillis() - start);
    }
    return errorCount;
  }
}
