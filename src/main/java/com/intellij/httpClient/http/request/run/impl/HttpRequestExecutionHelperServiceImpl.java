/*
 * Connects the HTTP client's request runner to IDE services: notification balloons, scratch-file
 * detection, file types, certificates, proxy settings, cookies, test-result printing and
 * scheduling on the UI thread. Most methods forward one call to a platform or plugin utility. The
 * class has no fields, so it keeps no state between calls, and nothing here requires the methods
 * to be called in a particular order.
 */
package com.intellij.httpClient.http.request.run.impl;

import com.intellij.httpClient.execution.HttpClientIdeSettings;
import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.http.request.HttpRequestFileUtils;
import com.intellij.httpClient.http.request.psi.HttpFilePath;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService;
import com.intellij.httpClient.http.request.run.HttpRequestNotifications;
import com.intellij.httpClient.http.request.run.HttpRequestPostProcessor;
import com.intellij.httpClient.http.request.run.HttpScratchRequestPostProcessor;
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter;
import com.intellij.httpClient.http.request.run.controller.HttpClientExecutionController;
import com.intellij.httpClient.http.request.run.test.HttpClientTestLocations;
import com.intellij.httpClient.http.request.run.test.HttpClientTestUtil;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceUtil;
import com.intellij.util.net.HttpConfigurable;
import com.intellij.util.net.ssl.CertificateManager;
import com.intellij.util.proxy.CommonProxy;

import java.io.File;
import java.net.Proxy;
import java.net.URI;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpRequestExecutionHelperServiceImpl implements HttpRequestExecutionHelperService {
  @Override
  public void showWarning(@NotNull Project project,
                          @NotNull @NlsSafe String title,
                          @NotNull @NlsSafe String description) {
    HttpRequestNotifications.showWarningBalloon(project, title, description);
  }

  /**
   * Picks the post-processor by where the request lives. The scratch processor is used only when
   * the file is non-null and its original file's virtual file is a scratch; it is bound to the
   * smart pointer, so it still finds the request after the file is edited. Any other file, or a
   * null one, gets the shared EMPTY_PROCESSOR.
   */
  @Override
  public @NotNull HttpRequestPostProcessor getProcessor(
    @Nullable PsiFile file,
    @NotNull SmartPsiElementPointer<HttpRequest> request) {
    return
      file != null && ScratchUtil.isScratch(file.getOriginalFile().getVirtualFile())
      ? new HttpScratchRequestPostProcessor(request)
      : HttpRequestPostProcessor.EMPTY_PROCESSOR;
  }

  /**
   * Comes from the same CertificateManager that supplies the SSL context below, so both use one
   * certificate setup.
   */
  @Override
  public @Nullable TrustManager getDefaultTrustManager() {
    return CertificateManager.getInstance().getTrustManager();
  }

  /**
   * A directory always yields false. For other files the type is looked up only from the file
   * name, so the file's bytes are never read. A name mapped to a non-binary type returns true; a
   * null type returns false.
   */
  @Override
  public boolean isTextFile(@NotNull File file) {
    FileType fileType = !file.isDirectory() ? FileTypeManager.getInstance().getFileTypeByFileName(file.getName()) : null;

    return fileType != null && !fileType.isBinary();
  }

  /**
   * Asks the shared proxy helper to make sure its authenticator is registered, so proxy credential
   * prompts can be handled once connections start.
   */
  @Override
  public void initProxy() {
    CommonProxy.getInstance().ensureAuthenticator();
  }

  @Override
  public void showError(@NotNull Project project, @Nls @NotNull String title, @Nls @NotNull String message) {
    HttpRequestNotifications.showErrorBalloon(project, title, message);
  }

  @Override
  public String getTestLocationHint(@NotNull String fileUrl, int line) {
    return HttpClientTestLocations.getTestLocationHint(fileUrl, line);
  }

  /**
   * Derives the key from the project's cache file name rather than its display name.
   */
  @Override
  public @NotNull String getProjectNameKey(@NotNull Project project) {
    return ProjectUtil.getProjectCacheFileName(project);
  }

  @Override
  public @Nullable FileType suggestFileType(String mimeType) {
    return HttpRequestFileUtils.findFileType(mimeType);
  }

  /**
   * Each call builds a new printer that passes every suite and test event, with its arguments,
   * straight to HttpClientTestUtil.
   */
  @Override
  public @NotNull HttpClientTestResultsPrinter provideTestResultPrinter() {
    return new HttpClientTestResultsPrinter() {
     @Override
      public void printSuiteStart(@NotNull HttpClientOutputPrinter printer, @NotNull String suite, int size) {
        HttpClientTestUtil.printSuiteStart(printer, suite, size);
      }

      @Override
      public void printTestStart(@NotNull HttpClientOutputPrinter printer, @NotNull String name, @Nullable String hint) {
        HttpClientTestUtil.printTestStart(printer, name, hint);
      }

      @Override
      public void printTestFailed(@NotNull HttpClientOutputPrinter printer, @NotNull String name, @NotNull String message) {
        HttpClientTestUtil.printTestFailed(printer, name, message);
      }

      @Override
      public void printTestEnd(@NotNull HttpClientOutputPrinter printer, @NotNull String name, long duration) {
        HttpClientTestUtil.printTestEnd(printer, name, duration);
      }

      @Override
      public void printSuiteEnd(@NotNull HttpClientOutputPrinter printer, @NotNull String suite) {
        HttpClientTestUtil.printSuiteEnd(printer, suite);
      }
    };
  }

  @Override
  public int getSocketTimeout() {
    return HttpClientIdeSettings.connectionTimeout;
  }

  @Override
  public int getConnectionTimeout() {
  return HttpClientIdeSettings.connectionTimeout;
  }

  @Override
  public @NotNull List<Proxy> getProxy(@NotNull URI uri) {
    // Applies only the proxy selector built from the IDE's HTTP proxy settings to the given URI
    // and returns the proxies it picks.
    return HttpConfigurable.getInstance().getOnlyBySettingsSelector().select(uri);
  }

  @Override
  public @NotNull SSLContext getDefaultSSLContext() {
    return CertificateManager.getInstance().getSslContext();
  }

  @Override
  public void loadCookieToRequest(@NotNull Project project, @NotNull RestClientRequest request) {
    // Copies cookies stored in the project's cookie jar into the outgoing request; the request is
    // changed in place.
    HttpClientExecutionController.loadCookiesFromJar(project, request);
  }

  @Override
  public void invokeLater(@NotNull Runnable runnable) {
    // Queues the runnable on the IDE application's UI thread and returns at once, without waiting
    // for it to run.
    ApplicationManager.getApplication().invokeLater(runnable);
  }

  @Override
  public @Nullable PsiFile resolveFilePath(@NotNull HttpFilePath filePath) {
    // Resolves the path through its file references to a file, or returns null when none is found.
    return FileReferenceUtil.findFile(filePath);
  }
}
