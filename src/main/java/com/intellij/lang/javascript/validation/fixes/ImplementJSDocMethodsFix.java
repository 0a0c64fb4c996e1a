package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.highlighting.JSMethodToImplement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the methods that a JSDoc {@code @implements} or {@code @extends} names for a class or
 * an object literal.
 */
public final class ImplementJSDocMethodsFix {
  private ImplementJSDocMethodsFix() {
  }

  /**
   * The method's signature as the target writes it (typed where the target is TypeScript) with an
   * empty body; null for a method without a name.
   */
  @Nullable
  public static String formatFunction(@NotNull PsiElement classOfInsertionContext, @NotNull Project project, @NotNull JSMethodToImplement method) {
    BaseCreateMembersFix<JSFunction> fix = new BaseCreateMembersFix<>(classOfInsertionContext) {
      @Override
      public Set<JSFunction> getElementsToProcess() {
        return Set.of(method.getElement());
      }

      @Override
      protected @NotNull String buildFunctionBodyText(@NotNull JSFunction function, @NotNull String argumentsText) {
        return "";
      }
    };
    return fix.buildFunctionText(method.getElement(), null);
  }
}
