package com.intellij.httpClient.http.request.substitutor;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutorImpl;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment;
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext;
import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The registered factory: a file's substitutor fills in variables from the environment chosen for
 * the file, the global variables and the dynamic variables (e.g. {{$projectRoot}}), as a run does.
 * The empty substitutors leave the text as written.
 */
public final class HttpRequestVariableSubstitutorFactoryImpl implements HttpRequestVariableSubstitutorFactory {
  @Override
  public @NotNull HttpRequestVariableSubstitutor getDefault(@NotNull Project project, @Nullable PsiFile contextFile) {
    return HttpRequestVariableSubstitutorImpl.create(project, environment(project, contextFile), HttpRequestGlobalContext.getInstance(project));
  }

  private static @NotNull HttpRequestEnvironment environment(@NotNull Project project, @Nullable PsiFile contextFile) {
    if (contextFile == null) return HttpRequestEnvironment.empty();
    try {
      HttpRequestEnvironment environment = HttpRequestEnvironment.getDefault(project, contextFile);
      return environment != null ? environment : HttpRequestEnvironment.empty();
    }
    catch (HttpRequestValidationException e) {
      // a broken environment file: the variables it would give stay as written
      return HttpRequestEnvironment.empty();
    }
  }

  @Override
  public @NotNull HttpRequestVariableSubstitutor empty() {
    return AlwaysEmptyHttpRequestVariableSubstitutorFactory.ourInstance.empty();
  }

  @Override
  public @NotNull HttpRequestVariableSubstitutor withoutAnySubstitution() {
    return AlwaysEmptyHttpRequestVariableSubstitutorFactory.ourInstance.withoutAnySubstitution();
  }
}
