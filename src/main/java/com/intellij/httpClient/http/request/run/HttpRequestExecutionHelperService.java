/*
 * Application-level service listing what the request runner needs from the IDE: notifications,
 * test location hints, post-processor lookup, HTTP client settings (SSL, proxies, timeouts,
 * cookies), file type and path resolution, test result printing and deferred tasks. Callers obtain
 * it through getInstance and must handle a null result, as the response handler does before it
 * shows an error.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.http.request.psi.HttpFilePath;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPsiElementPointer;

import java.io.File;
import java.net.Proxy;
import java.net.URI;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpRequestExecutionHelperService {
  static @Nullable HttpRequestExecutionHelperService getInstance() {
    // getService returns null when no implementation of this interface is registered with the
    // application.
    return ApplicationManager.getApplication().getService(HttpRequestExecutionHelperService.class);
  }

  void showError(@NotNull Project project, @NotNull @Nls String title, @NotNull @Nls String message);
  void showWarning(@NotNull Project project, @NotNull @NlsSafe String title, @NotNull @NlsSafe String message);
  @Nullable String getTestLocationHint(@NotNull String fileName, int line);
  @NotNull String getProjectNameKey(@NotNull Project project);
  /**
   * The file may be null, while the request pointer is always required.
   */
  @NotNull HttpRequestPostProcessor getProcessor(@Nullable PsiFile file, @NotNull SmartPsiElementPointer<HttpRequest> pointerToOriginalElement);

  //region http client
  @Nullable TrustManager getDefaultTrustManager();
  @NotNull SSLContext getDefaultSSLContext();

  void initProxy();
  @NotNull List<Proxy> getProxy(@NotNull URI uri);

  int getConnectionTimeout();
  int getSocketTimeout();

  @Nullable FileType suggestFileType(String extension);
  boolean isTextFile(@NotNull File file);
  void loadCookieToRequest(@NotNull Project project, @NotNull RestClientRequest request);

  @Nullable PsiFile resolveFilePath(@NotNull HttpFilePath path);
  //endregion

  @NotNull HttpClientTestResultsPrinter provideTestResultPrinter();

  void invokeLater(@NotNull Runnable task);

  /**
   * Callbacks that print a test suite to a given printer. Suite start receives the number of
   * tests, test start an optional location hint, a failure its details text, and test end a
   * duration.
   */
  interface HttpClientTestResultsPrinter {

    void printSuiteStart(@NotNull HttpClientOutputPrinter testPrinter, @NotNull String suiteName, int testLength);

    void printTestStart(@NotNull HttpClientOutputPrinter testPrinter, @NotNull String testName, @Nullable String locationHint);

    void printTestFailed(@NotNull HttpClientOutputPrinter testPrinter, @NotNull String testName, @NotNull String details);

    void printTestEnd(@NotNull HttpClientOutputPrinter testPrinter, @NotNull String testName, long duration);

    void printSuiteEnd(@NotNull HttpClientOutputPrinter testPrinter, @NotNull String suiteName);
  }
}
