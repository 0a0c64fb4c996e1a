/*
 * Declares the console that shows HTTP responses for a run and extends LateInitializable. Request
 * events are keyed by request name: onRequestStart also receives the request index and a smart
 * pointer to the request, and results arrive through setResponse, setErrorResponse,
 * onResponseFileCreated or onRequestIgnored. The printers for pre-request handlers, response
 * handlers and handler tests may be null. History, authorization notices and request-method
 * display default to doing nothing or to false.
 */
package com.intellij.httpClient.http.request.run.console;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.httpClient.execution.common.CommonClientRequest;
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult;
import com.intellij.httpClient.util.LateInitializable;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.SmartPsiElementPointer;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpResponseConsole extends LateInitializable {
  @NotNull ConsoleView getConsole();

  /**
   * Null when no response handler printer is available.
   */
  @Nullable HttpResponseOutputAdapter getResponseHandlerPrinter();

  @Nullable HttpResponseOutputAdapter getPreRequestHandlerPrinter();

  @Nullable HttpResponseOutputAdapter getResponseHandlerTestPrinter();

  void onRequestStart(@NotNull String requestName,
                      int index,
                      @NotNull SmartPsiElementPointer<HttpRequest> requestPointer);

  void onRequestEnd(@NotNull String requestName);

  void setResponse(@NotNull String requestName, @NotNull HttpResponsePresentation responsePresentation, @Nullable FileType fileType);

  /**
   * The request name may be null, so an error can be reported without one.
   */
  void setErrorResponse(@Nullable String requestName, @NotNull HttpResponsePresentation responsePresentation);

  void onResponseFileCreated(@NotNull String requestName, @Nullable HttpRequestResponseFileResult result);

  void onRequestIgnored(@NotNull String requestName, @Nullable String message);

  void setOnFinishPrintingCallback(@Nullable Runnable callback);

  /**
   * @return should the request method (GET/POST/PUT/etc) be shown
   */
  default boolean showRequestMethod() {
    return false;
  }

  /**
   * The default does not record the request.
   */
  default void addToHistory(@NotNull CommonClientRequest request) {
  }

  /**
   * The default ignores the authorization log entries.
   */
  default void notifyAboutAuthorization(@NotNull List<AuthFlowLogEntry> authFlowLogEntries) {
  }
}
