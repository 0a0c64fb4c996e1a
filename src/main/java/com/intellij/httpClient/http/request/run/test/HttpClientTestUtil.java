/*
 * Builds service messages of the form ##teamcity[name attr='value'] and writes each one through
 * the printer as normal output. HttpClientTestsRunner emits them for each test in the order start,
 * optional failure, end. This class does not enforce any order itself. Every free-text attribute
 * goes through escape, so quotes, brackets and line breaks cannot end a message early.
 */
package com.intellij.httpClient.http.request.run.test;

import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Prints the tests of handler scripts as test-runner service messages ({@code ##teamcity[...]}),
 * which the run's test tree is built from.
 */
public final class HttpClientTestUtil {
  private HttpClientTestUtil() {
  }

  public static void printSuiteStart(@NotNull HttpClientOutputPrinter printer, @NotNull String suiteName, int testCount) {
    // The count is a number, so it needs no escaping.
    print(printer, "testCount count='" + testCount + "'");
    print(printer, "testSuiteStarted name='" + escape(suiteName) + "'");
  }

  public static void printTestStart(@NotNull HttpClientOutputPrinter printer, @NotNull String testName, @Nullable String locationHint) {
    // With no hint, the locationHint attribute is left out entirely and the test gets no
    // navigation target.
    print(printer, "testStarted name='" + escape(testName) + "'" +
                   (locationHint != null ? " locationHint='" + escape(locationHint) + "'" : ""));
  }

  public static void printTestFailed(@NotNull HttpClientOutputPrinter printer, @NotNull String testName, @NotNull String details) {
    print(printer, "testFailed name='" + escape(testName) + "' message='" + escape(details) + "'");
  }

  public static void printTestEnd(@NotNull HttpClientOutputPrinter printer, @NotNull String testName, long duration) {
    print(printer, "testFinished name='" + escape(testName) + "' duration='" + duration + "'");
  }

  public static void printSuiteEnd(@NotNull HttpClientOutputPrinter printer, @NotNull String suiteName) {
    print(printer, "testSuiteFinished name='" + escape(suiteName) + "'");
  }

  private static void print(@NotNull HttpClientOutputPrinter printer, @NotNull String message) {
    // The trailing newline keeps each message on its own line, so the output that follows cannot
    // run into it.
    printer.print("##teamcity[" + message + "]\n", HttpClientOutputPrinter.TextType.NORMAL_OUTPUT);
  }

  /**
   * The service-message escaping: '|' before each of | ' [ ], and \n, \r as |n, |r.
   */
  static @NotNull String escape(@NotNull String text) {
    StringBuilder result = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        // For example, it's [x] becomes it|'s |[x|] and a|b becomes a||b.
        case '|', '\'', '[', ']' -> result.append('|').append(c);
        case '\n' -> result.append("|n");
        case '\r' -> result.append("|r");
        default -> result.append(c);
      }
    }
    return result.toString();
  }
}
