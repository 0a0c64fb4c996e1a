/*
 * Resolves variables in HTTP request elements to strings. The static methods hand back the factory
 * instance's variants: a default one bound to a project and file, an empty one, and one that does
 * no substitution. An awareness toggle for invalid variables is declared; InvalidVariableException
 * carries a message meant for a dialog.
 */
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSubstitutorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpRequestVariableSubstitutor {
  @NotNull String getValue(@NotNull PsiElement element);

  @NotNull String getValue(@NotNull PsiElement element,
                           @NotNull Condition<? super PsiElement> producedValuePostProcessor);

  @Nullable
  @Contract("_,!null,_,_->!null")
  String getVariableValue(@Nullable String name,
                          @Nullable String defaultValue,
                          @NotNull Project project,
                          @Nullable HttpRequestVariableSubstitutionKey key);

  static @NotNull HttpRequestVariableSubstitutor getDefault(@NotNull Project project, @NotNull PsiFile contextFile) {
    return HttpRequestVariableSubstitutorFactory
      .getInstance()
      .getDefault(project, contextFile);
  }

  static @NotNull HttpRequestVariableSubstitutor getDefault(@NotNull PsiFile contextFile) {
    // This overload takes the project from the file itself.
    return getDefault(contextFile.getProject(), contextFile);
  }

  static @NotNull HttpRequestVariableSubstitutor empty() {
    return HttpRequestVariableSubstitutorFactory
      .getInstance()
      .empty();
  }

  static @NotNull HttpRequestVariableSubstitutor withoutAnySubstitution() {
    return HttpRequestVariableSubstitutorFactory
      .getInstance()
      .withoutAnySubstitution();
  }

  default @NotNull HttpRequestVariableSubstitutor invalidVariablesAware(boolean awareness) {
    // By default the flag is ignored and the same instance is returned, so only overriding
    // implementations react. Callers should keep the returned value.
    return this;
  }

  default @NotNull HttpRequestVariableSubstitutor invalidVariablesAware() {
    // The no-argument form turns awareness on.
    return invalidVariablesAware(true);
  }

  /**
   * Being unchecked, it can leave getValue and getVariableValue without a throws clause.
   */
  class InvalidVariableException extends RuntimeException {
    public InvalidVariableException(@NlsContexts.DialogMessage String message) {
      super(message);
    }
  }
}
