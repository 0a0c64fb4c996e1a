// Stand-in for the host platform's CompletionContributor: a registered source of completion items, given as providers for the places a pattern matches.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class CompletionContributor {
  private record Registration(@Nullable CompletionType type,
                              @NotNull ElementPattern<? extends PsiElement> place,
                              @NotNull CompletionProvider<CompletionParameters> provider) {
  }

  private final List<Registration> myRegistrations = new ArrayList<>();

  public final void extend(@Nullable CompletionType type,
                           @NotNull ElementPattern<? extends PsiElement> place,
                           @NotNull CompletionProvider<CompletionParameters> provider) {
    myRegistrations.add(new Registration(type, place, provider));
  }

  /** Called before a completion starts, where a contributor may change the text put at the caret. */
  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
  }

  /** Hands the parameters to each provider whose pattern accepts the position (basic completion). */
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    for (Registration registration : myRegistrations) {
      ProcessingContext context = new ProcessingContext();
      if ((registration.type() == null || registration.type() == parameters.getCompletionType()) &&
          registration.place().accepts(parameters.getPosition(), context)) {
        registration.provider().addCompletionVariants(parameters, context, result);
      }
    }
  }
}
