package com.intellij.lang.javascript.psi.util;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Predicate;

/**
 * Where a name declared inside a destructuring pattern sits: the element outside the pattern that the pattern belongs to.
 */
public final class JSDestructuringContext {
  private final @Nullable PsiElement myOuterElement;

  private JSDestructuringContext(@Nullable PsiElement outerElement) {
    myOuterElement = outerElement;
  }

  /**
   * Walks up from the element through the parts of its pattern to the first ancestor that the predicate accepts; that
   * ancestor is the outer element. Where the walk leaves the pattern before the predicate accepts an ancestor, there is
   * no outer element.
   */
  public static @NotNull JSDestructuringContext findDestructuringParents(@NotNull PsiElement element, @NotNull Predicate<PsiElement> isOuter) {
    PsiElement parent = element.getParent();
    while (parent != null && !isOuter.test(parent) && JSDestructuringUtil.isDestructuring(parent)) {
      parent = parent.getParent();
    }
    return new JSDestructuringContext(parent != null && isOuter.test(parent) ? parent : null);
  }

  /** The element that the pattern belongs to; null where none was found. */
  public @Nullable PsiElement getOuterElement() {
    return myOuterElement;
  }
}
