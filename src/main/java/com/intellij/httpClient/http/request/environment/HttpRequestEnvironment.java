/*
 * Holds an environment's name and answers variable lookups by name. The static create(name, map)
 * builds an environment from a fixed map. The other static methods pass straight through to the
 * application-level HttpRequestEnvironmentDistDetailsService, which keeps the default environment
 * name and reads environments from the environment files. Callers can therefore work through this
 * class alone, without fetching the service first.
 */
package com.intellij.httpClient.http.request.environment;

import com.intellij.httpClient.http.request.HttpRequestExecutionEnvironment;
import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named set of variables requests are run with, read from the environment files
 * (http-client.env.json and its private twin) or given directly.
 */
public abstract class HttpRequestEnvironment implements HttpRequestExecutionEnvironment {
  /**
   * The name of "no environment chosen".
   */
  public static final String EMPTY_NAME = "";
  /**
   * DEFAULT_NAME and EMPTY_NAME hold the same value, so a name check against either one treats
   * "default" and "no environment chosen" alike.
   */
  public static final String DEFAULT_NAME = EMPTY_NAME;

  private final @NotNull String myEnvironmentName;

  protected HttpRequestEnvironment(@NotNull String environmentName) {
    myEnvironmentName = environmentName;
  }

  public @NotNull String getEnvironmentName() {
    return myEnvironmentName;
  }

  /**
   * An environment without variables.
   */
  public static @NotNull HttpRequestEnvironment empty() {
    return create(EMPTY_NAME, Collections.emptyMap());
  }

  /**
   * An environment holding the given variables, in their order.
   */
  public static @NotNull HttpRequestEnvironment create(@NotNull String name, @NotNull Map<String, String> variables) {
    // The variables are copied into a new LinkedHashMap, so later changes to the caller's map do
    // not reach this environment and the caller's iteration order is kept. The unmodifiable
    // wrapper blocks changes made through the copy.
    Map<String, String> copy = Collections.unmodifiableMap(new LinkedHashMap<>(variables));
    return new HttpRequestEnvironment(name) {
      @Override
      public @Nullable String getVariableValue(@NotNull String variableName) {
        // An unknown name gives null, and so does a name mapped to null in the given map, so
        // callers cannot tell these two cases apart.
        return copy.get(variableName);
      }

      @Override
      public @NotNull List<VariableInfo> getAllVariables() {
        // Each entry becomes one VariableInfo with false as its third argument, in insertion
        // order; for example {host=a, port=1} lists host, then port.
        return copy.entrySet().stream().map(entry -> new VariableInfo(entry.getKey(), entry.getValue(), false)).toList();
      }
    };
  }

  /**
   * The environment named env, read from the environment files visible from contextFile; an empty
   * name gives the empty environment.
   */
  public static HttpRequestEnvironment create(@NotNull Project project, @Nullable String env, @NotNull PsiFile contextFile)
    throws HttpRequestValidationException {
    // Finding the files and resolving the name both happen in the service; any
    // HttpRequestValidationException it throws reaches the caller unchanged.
    return HttpRequestEnvironmentDistDetailsService.getInstance().create(project, env, contextFile);
  }

  public static HttpRequestEnvironment getDefault(@NotNull Project project, @NotNull PsiFile contextFile) throws HttpRequestValidationException {
    return HttpRequestEnvironmentDistDetailsService.getInstance().getDefault(project, contextFile);
  }

  public static @Nullable HttpRequestEnvironment getStoredDefault(@NotNull Project project, @NotNull PsiFile contextFile)
    throws HttpRequestValidationException {
    return HttpRequestEnvironmentDistDetailsService.getInstance().getStoredDefault(project, contextFile);
  }

  public static @Nullable String getDefaultEnvName(@NotNull Project project) {
    return HttpRequestEnvironmentDistDetailsService.getInstance().getDefaultEnvName(project);
  }

  /**
   * Unlike the other file-based lookups, contextFile may be null here; the service decides what a
   * missing file means.
   */
  public static @Nullable String getDefaultEnvName(@NotNull Project project, @Nullable PsiFile contextFile) {
    return HttpRequestEnvironmentDistDetailsService.getInstance().getDefaultEnvName(project, contextFile);
  }

  public static void setDefaultEnvName(@NotNull Project project, @Nullable String env) {
    HttpRequestEnvironmentDistDetailsService.getInstance().setDefaultEnvName(project, env);
  }

  public static boolean isDefaultEnvironmentValid(@NotNull Project project, @NotNull PsiFile contextFile) {
    return HttpRequestEnvironmentDistDetailsService.getInstance().isDefaultEnvironmentValid(project, contextFile);
  }

  public static boolean isStoredDefaultEnvironmentValid(@NotNull Project project, @NotNull PsiFile contextFile) {
    return HttpRequestEnvironmentDistDetailsService.getInstance().isStoredDefaultEnvironmentValid(project, contextFile);
  }

  public static boolean isNextForcedToUseStored(@NotNull Project project) {
    return HttpRequestEnvironmentDistDetailsService.getInstance().isNextForcedToUseStored(project);
  }

  public static void clearDefaultIfInvalid(@NotNull Project project, @NotNull PsiFile contextFile) {
    HttpRequestEnvironmentDistDetailsService.getInstance().clearDefaultIfInvalid(project, contextFile);
  }
}
