/*
 * Contract for running a response script: configureStdout picks the printer for script output and
 * may be called again between steps, execute runs the script and returns its results, and close
 * releases the executor.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.execution.ExecutionException;
import com.intellij.httpClient.execution.common.CommonClientResponse;
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter;
import com.intellij.openapi.progress.ProgressIndicator;

import org.jetbrains.annotations.NotNull;

public interface HttpClientResponseHandlerExecutor {
  void configureStdout(@NotNull HttpClientOutputPrinter outputPrinter);

  @NotNull
  HttpResponseExecutionResult execute(@NotNull HttpClientSession clientSession, @NotNull CommonClientResponse response,
                         @NotNull String jsScript, @NotNull ProgressIndicator progressIndicator) throws ExecutionException;

  /** Closes the executor and cleans up its state */
  void close();
}
