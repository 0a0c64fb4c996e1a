/*
 * Each instance is tied to one request id and one console at construction. When the response has
 * been executed, it forwards the saved-file result to that console under the id, so the console
 * can match the file to the right request.
 */
package com.intellij.httpClient.http.request.run.controller;

import com.intellij.httpClient.http.request.run.HttpRequestPostProcessor;
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult;
import com.intellij.httpClient.http.request.run.console.HttpResponseConsole;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells the run's console which file the response of a request was saved to.
 */
public class HttpRequestConsolePostProcessor implements HttpRequestPostProcessor {
  private final String myRequestId;
  private final HttpResponseConsole myConsole;

  public HttpRequestConsolePostProcessor(@NotNull String requestId, @NotNull HttpResponseConsole console) {
    myRequestId = requestId;
    myConsole = console;
  }

  @Override
  public void onResponseExecuted(@Nullable HttpRequestResponseFileResult result) {
    // A null result, meaning no file information, is passed on unchanged.
    myConsole.onResponseFileCreated(myRequestId, result);
  }
}
