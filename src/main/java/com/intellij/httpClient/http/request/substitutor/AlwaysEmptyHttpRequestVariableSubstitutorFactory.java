/*
 * Supplies one shared substitutor that performs no substitution: element values come back as the
 * element's raw text, and variable lookups return whatever default the caller passed. Every
 * factory method hands out that same substitutor, whatever project or file is given, and the class
 * offers one shared factory instance.
 */
package com.intellij.httpClient.http.request.substitutor;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutionKey;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AlwaysEmptyHttpRequestVariableSubstitutorFactory implements HttpRequestVariableSubstitutorFactory {

  /**
   * Shared factory instance; the factory has no instance fields, so one object can serve every
   * caller.
   */
  static final AlwaysEmptyHttpRequestVariableSubstitutorFactory ourInstance = new AlwaysEmptyHttpRequestVariableSubstitutorFactory();

  /**
   * Has no fields, so a single static instance is returned from all three factory methods.
   */
  private static final HttpRequestVariableSubstitutor ALWAYS_EMPTY = new HttpRequestVariableSubstitutor() {
    @Override
    public @NotNull String getValue(@NotNull PsiElement element) {
      // The element's text is returned unchanged, so any variable references in it stay as
      // written.
      return element.getText();
    }

    @Override
    public @NotNull String getValue(@NotNull PsiElement element, @NotNull Condition<? super PsiElement> filter) {
      return element.getText();
    }

    @Override
    public @Nullable String getVariableValue(@Nullable String variableName,
                                             @Nullable String defaultValue,
                                             @NotNull Project project,
                                             @Nullable HttpRequestVariableSubstitutionKey substitutionKey) {
      // The variable name and key are ignored; a null default therefore yields null.
      return defaultValue;
    }
  };

  @Override
  public @NotNull HttpRequestVariableSubstitutor getDefault(@NotNull Project project,
                                                            @Nullable PsiFile contextFile) {
    // Project and context file are ignored, unlike a substitutor that would read variables from
    // them.
    return ALWAYS_EMPTY;
  }

  @Override
  public @NotNull HttpRequestVariableSubstitutor empty() {
    return ALWAYS_EMPTY;
  }

  @Override
  public @NotNull HttpRequestVariableSubstitutor withoutAnySubstitution() {
    return ALWAYS_EMPTY;
  }
}
