/*
 * Adapts the TextType printer interface to a single abstract print that takes
 * ConsoleViewContentType, so a subclass implements only that method. create writes to a console
 * view. createTest passes the text to a process handler as process output. The start and end
 * grouping calls print nothing here.
 */
package com.intellij.httpClient.http.request.run.console;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handler script output for a console: into a console view, or, for tests, as text of the process
 * that the test tree reads.
 */
public abstract class HttpResponseOutputAdapter implements HttpClientOutputPrinter {
  public abstract void print(@NotNull String text, @NotNull ConsoleViewContentType contentType);

  @Override
  public void print(@NotNull String text, @NotNull TextType type) {
    print(text, switch (type) {
      // JSON output is printed as normal output.
      case NORMAL_OUTPUT, JSON_OUTPUT -> ConsoleViewContentType.NORMAL_OUTPUT;
      case ERROR_OUTPUT -> ConsoleViewContentType.ERROR_OUTPUT;
      case LOG_INFO_OUTPUT -> ConsoleViewContentType.LOG_INFO_OUTPUT;
    });
  }

  @Override
  public void printStart(@NotNull String name) {
  }

  @Override
  public void printEnd(@NotNull String name, long duration) {
  }

  public static @NotNull HttpResponseOutputAdapter create(@NotNull ConsoleView console) {
    // Each print goes straight to the console with the mapped content type.
    return new HttpResponseOutputAdapter() {
      @Override
      public void print(@NotNull String text, @NotNull ConsoleViewContentType contentType) {
        console.print(text, contentType);
      }
    };
  }

  /**
   * Output goes to the test process as text of {@code outputType}, standard output when null.
   */
  public static @NotNull HttpResponseOutputAdapter createTest(@NotNull ProcessHandler processHandler, @Nullable Key<?> outputType) {
    return new HttpResponseOutputAdapter() {
      @Override
      public void print(@NotNull String text, @NotNull ConsoleViewContentType contentType) {
        // A given outputType wins for every text. Otherwise only error output goes to STDERR, and
        // normal and log info output go to STDOUT.
        Key<?> type = outputType != null ? outputType
                      : contentType == ConsoleViewContentType.ERROR_OUTPUT ? ProcessOutputTypes.STDERR : ProcessOutputTypes.STDOUT;
        // The text reaches listeners of the process handler as output of the chosen type.
        processHandler.notifyTextAvailable(text, type);
      }
    };
  }
}
