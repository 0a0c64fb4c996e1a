package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The recursion guard of type evaluation: an element's type asked for again, in the same context and by the same kind of
 * evaluation, while it is being evaluated is cut short.
 */
public final class JSEvaluationRecursionGuard extends JSComplexityAwareRecursionGuard<JSEvaluationRecursionGuard.JSEvaluationKey> {
  private static final JSEvaluationRecursionGuard GUARD = new JSEvaluationRecursionGuard();

  public static @NotNull JSEvaluationRecursionGuard getGuard() {
    return GUARD;
  }

  /** What an evaluation is of: the element, the context and the kind of evaluation (its provider's class). */
  public static final class JSEvaluationKey {
    final @NotNull PsiElement myElement;
    final @NotNull JSEvaluateContext myContext;
    private final @NotNull Class<?> myProviderClass;

    public JSEvaluationKey(@NotNull PsiElement element, @NotNull JSEvaluateContext context, @NotNull Class<?> providerClass) {
      myElement = element;
      myContext = context;
      myProviderClass = providerClass;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof JSEvaluationKey key)) return false;
      return myElement.equals(key.myElement) && myContext.equals(key.myContext) && myProviderClass.equals(key.myProviderClass);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myElement, myContext, myProviderClass);
    }

    @Override
    public String toString() {
      return myElement + " in " + myContext;
    }
  }
}
