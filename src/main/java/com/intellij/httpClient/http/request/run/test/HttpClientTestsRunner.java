package com.intellij.httpClient.http.request.run.test;

import com.intellij.httpClient.http.request.run.HttpClientAssertionException;
import com.intellij.httpClient.http.request.run.HttpClientTest;
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Runs the tests a handler script registered, printing each one's outcome.
 */
public final class HttpClientTestsRunner {
  private HttpClientTestsRunner() {
  }

  /**
   * @return how many tests failed
   */
  public static int runTests(@NotNull HttpClientOutputPrinter printer, @NotNull List<HttpClientTest> tests) {
    int errorCount = 0;
    for (HttpClientTest test : tests) {
      printer.printStart(test.getName());
      long start = System.currentTimeMillis();
      try {
        test.run();
      }
      catch (HttpClientAssertionException e) {
        errorCount++;
        String location = e.getLocationHint() != null ? e.getLocationHint() : test.getLocationHint();
        printer.print(e.getMessage() + (location != null ? "\n  at " + location : "") + "\n", HttpClientOutputPrinter.TextType.ERROR_OUTPUT);
      }
      printer.printEnd(test.getName(), System.currentTimeMillis() - start);
    }
    return errorCount;
  }
}
