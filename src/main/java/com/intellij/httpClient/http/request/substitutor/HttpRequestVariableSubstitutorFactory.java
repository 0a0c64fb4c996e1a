package com.intellij.httpClient.http.request.substitutor;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the substitutors that fill in {{variables}}: the one for a file (with its chosen
 * environment), one that knows no variables, and one that leaves the text as written. Without a
 * registered factory, variables are never filled in.
 */
public interface HttpRequestVariableSubstitutorFactory {
  @NotNull HttpRequestVariableSubstitutor getDefault(@NotNull Project project, @Nullable PsiFile contextFile);

  @NotNull HttpRequestVariableSubstitutor empty();

  @NotNull HttpRequestVariableSubstitutor withoutAnySubstitution();

  static @NotNull HttpRequestVariableSubstitutorFactory getInstance() {
    HttpRequestVariableSubstitutorFactory factory =
      ApplicationManager.getApplication().getService(HttpRequestVariableSubstitutorFactory.class);
    return factory != null ? factory : AlwaysEmptyHttpRequestVariableSubstitutorFactory.ourInstance;
  }
}
