// Stand-in for the PHP plug-in's PhpPsiUtil: helpers over the PHP tree.
package com.jetbrains.php.lang.psi;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import org.jetbrains.annotations.Nullable;

public final class PhpPsiUtil {
  private PhpPsiUtil() {
  }

  public static boolean isOfType(@Nullable PsiElement element, IElementType type) {
    return element != null && PsiUtilCore.getElementType(element) == type;
  }

  /** The first child of the element that is of the given type. */
  public static @Nullable PsiElement getChildOfType(@Nullable PsiElement element, IElementType type) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (isOfType(child, type)) return child;
    }
    return null;
  }

  /** The nearest enclosing scope holder (function, closure or file). */
  public static @Nullable PhpScopeHolder getScopeHolder(@Nullable PsiElement element) {
    return (PhpScopeHolder)getParentByCondition(element, true, e -> e instanceof PhpScopeHolder, null);
  }

  /** The nearest parent meeting the condition, or null once the stop condition is met first. */
  public static @Nullable PsiElement getParentByCondition(@Nullable PsiElement element, boolean strict,
                                                         Condition<? super PsiElement> condition,
                                                         @Nullable Condition<? super PsiElement> stopCondition) {
    PsiElement current = element == null ? null : strict ? element.getParent() : element;
    while (current != null) {
      if (condition.value(current)) return current;
      if (stopCondition != null && stopCondition.value(current) || current instanceof PsiFile) return null;
      current = current.getParent();
    }
    return null;
  }

  /** The first child of the element that meets the condition. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> @Nullable T getChildByCondition(@Nullable PsiElement element, Condition<? super PsiElement> condition) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (condition.value(child)) return (T)child;
    }
    return null;
  }

  public static <T extends PsiElement> @Nullable T getParentOfClass(@Nullable PsiElement element, boolean strict, @org.jetbrains.annotations.NotNull Class<T> aClass) {
    return PsiTreeUtil.getParentOfType(element, aClass, strict);
  }
}
