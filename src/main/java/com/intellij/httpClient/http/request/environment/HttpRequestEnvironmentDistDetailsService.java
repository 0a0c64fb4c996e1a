/*
 * Declares the application service behind HttpRequestEnvironment's static methods. It stores a
 * default environment name per project, builds environments by name from the environment files
 * visible from a context file, checks whether a default still resolves, and exposes a per-project
 * switch about using the stored default next. Which implementation answers depends on how the
 * service is registered.
 */
package com.intellij.httpClient.http.request.environment;

import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which environment requests run with: the default one chosen for a project or a file, and
 * environments read from the environment files by name.
 */
public interface HttpRequestEnvironmentDistDetailsService {
  static @NotNull HttpRequestEnvironmentDistDetailsService getInstance() {
    // The service is looked up from the application, not from a project, so one instance serves
    // every project; that is why each method takes the project as an argument.
    return ApplicationManager.getApplication().getService(HttpRequestEnvironmentDistDetailsService.class);
  }

  void setDefaultEnvName(@NotNull Project project, @Nullable String env);

  @Nullable String getDefaultEnvName(@NotNull Project project);

  @Nullable String getDefaultEnvName(@NotNull Project project, @Nullable PsiFile contextFile);

  HttpRequestEnvironment getDefault(@NotNull Project project, @NotNull PsiFile contextFile) throws HttpRequestValidationException;

  /**
   * Unlike getDefault, this may return null, so callers must check the result before using it.
   */
  @Nullable HttpRequestEnvironment getStoredDefault(@NotNull Project project, @NotNull PsiFile contextFile) throws HttpRequestValidationException;

  boolean isNextForcedToUseStored(@NotNull Project project);

  void clearForcingToUseStored(@NotNull Project project);

  void forceNextUsingStored(@NotNull Project project);

  boolean isDefaultEnvironmentValid(@NotNull Project project, @NotNull PsiFile contextFile);

  boolean isStoredDefaultEnvironmentValid(@NotNull Project project, @NotNull PsiFile contextFile);

  void clearDefaultIfInvalid(@NotNull Project project, @NotNull PsiFile contextFile);

  HttpRequestEnvironment create(@NotNull Project project, @Nullable String env, @NotNull PsiFile contextFile) throws HttpRequestValidationException;
}
