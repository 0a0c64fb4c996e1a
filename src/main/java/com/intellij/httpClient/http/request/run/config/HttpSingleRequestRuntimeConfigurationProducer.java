/*
 * Creates and matches run configurations that run the one HTTP request found at the context
 * location. setupConfigurationFromContext finds the enclosing request and writes the file path,
 * the request's unique name, run type SINGLE_REQUEST and the request index into the settings.
 * isConfigurationFromContext reads the same fields back to decide whether an existing
 * configuration already covers the context. Both derive the file path the same way: a URL for jar
 * files and, in unit-test mode, for temp files, and a plain path otherwise, so stored and compared
 * values agree. checkExistingConfiguration also requires the default environment.
 */
package com.intellij.httpClient.http.request.run.config;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.httpClient.http.request.HttpRequestNameSupport;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.ex.temp.TempFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpSingleRequestRuntimeConfigurationProducer extends HttpRequestRuntimeConfigurationProducer {

  @Override
  protected boolean setupConfigurationFromContext(@NotNull HttpRequestRunConfiguration configuration,
                                                  @NotNull ConfigurationContext context,
                                                  @NotNull Ref<PsiElement> sourceElement) {
    Location location = context.getLocation();
    // Only PSI locations are handled, so a null or non-PSI location yields no configuration.
    if (!(location instanceof PsiLocation)) return false;
    PsiElement originalElement = location.getPsiElement();

    HttpRequest request = findHttpRequestElement(location.getPsiElement());
    if (request == null) return false;
    VirtualFile virtualFile = PsiUtilCore.getVirtualFile(originalElement);
    if (virtualFile == null) return false;

    // A negative index rejects the context before any setting is written.
    int requestIndex = getRequestIndex(request);
    if (requestIndex < 0) return false;

    HttpRequestRunConfiguration.Settings settings = configuration.getSettings();
    // In unit-test mode a file on the temp file system is stored by its full URL rather than its
    // path.
    if (ApplicationManager.getApplication().isUnitTestMode() &&
        TempFileSystem.getInstance().getProtocol().equals(virtualFile.getFileSystem().getProtocol())) {
      settings.setFilePath(virtualFile.getUrl());
    }
    else {
      // Jar entries are stored by URL, which keeps the jar protocol; every other file is stored by
      // its plain path.
      settings.setFilePath(virtualFile.getFileSystem().getProtocol().equals(JarFileSystem.PROTOCOL) ? virtualFile.getUrl() : virtualFile.getPath());
    }
    // The unique request name is what isConfigurationFromContext later compares; the index is
    // stored but not compared there.
    settings.setRequestIdentifier(HttpRequestNameSupport.getUniqueName(request));
    settings.setRunType(HttpRequestRunType.SINGLE_REQUEST);
    settings.setIndex(requestIndex);
    // Reports the request as the source element of the new configuration.
    sourceElement.set(request);
    configuration.setName(configuration.suggestedName());
    configuration.setGeneratedName();
    return true;
  }

  @Override
  public boolean isConfigurationFromContext(@NotNull HttpRequestRunConfiguration configuration,
                                            @NotNull ConfigurationContext context) {
    Location location = context.getLocation();
    // Unlike setup, any non-null location is accepted here, not just PSI locations.
    if (location == null) return false;
    PsiElement originalElement = location.getPsiElement();
    HttpRequest request = findHttpRequestElement(location.getPsiElement());
    if (request == null) return false;
    HttpRequestRunConfiguration.Settings settings = configuration.getSettings();
    VirtualFile virtualFile = PsiUtilCore.getVirtualFile(originalElement);
    // With no virtual file the path check is skipped, and only the request name and run type
    // decide the match.
    if (virtualFile != null) {
      if (ApplicationManager.getApplication().isUnitTestMode() && TempFileSystem.getInstance() == virtualFile.getFileSystem()) {
        String fileUrl = virtualFile.getUrl();
        // Temp files are compared as exact URL strings, matching what setup stored.
        if (!fileUrl.equals(settings.getFilePath())) {
          return false;
        }
      }
      else {
        String filePath = virtualFile.getFileSystem().getProtocol().equals(JarFileSystem.PROTOCOL) ? virtualFile.getUrl() : virtualFile.getPath();
        // pathsEqual compares paths through FileUtil rather than plain string equality.
        if (!FileUtil.pathsEqual(settings.getFilePath(), filePath)) {
          return false;
        }
      }
    }

    // A match needs the same unique request name and the single-request run type.
    return HttpRequestNameSupport.getUniqueName(request).equals(settings.getRequestIdentifier()) &&
           HttpRequestRunType.SINGLE_REQUEST.equals(settings.getRunType());
  }

  @Override
  protected boolean checkExistingConfiguration(@Nullable RunConfiguration configuration, @NotNull ConfigurationContext context) {
    // An existing configuration is reused only if it is an HTTP request configuration on the
    // default environment that matches the context; anything else, including null, gives false.
    if (configuration instanceof HttpRequestRunConfiguration httpRequestRunConfiguration &&
        httpRequestRunConfiguration.getSettings().isDefaultEnvironment() &&
        isConfigurationFromContext(httpRequestRunConfiguration, context)) return true;
    return false;
  }
}
