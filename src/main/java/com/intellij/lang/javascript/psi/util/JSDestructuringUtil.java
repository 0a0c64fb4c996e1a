package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for destructuring patterns ({@code {a, b: [c]} = x}).
 */
public final class JSDestructuringUtil {
  private JSDestructuringUtil() {
  }

  /**
   * True for a part of a destructuring pattern that holds the declared names: an object or array pattern, a property of an
   * object pattern, a rest element of an array pattern.
   */
  public static boolean isDestructuring(@Nullable PsiElement element) {
    return element instanceof JSDestructuringContainer ||
           element instanceof JSDestructuringProperty ||
           element instanceof JSDestructuringArrayRestElement;
  }

  /**
   * The variable's own initializer, or for a name declared in a destructuring pattern the value the whole pattern is
   * initialized with ({@code x} in {@code const {a: [b]} = x} for b); null where there is none.
   */
  public static @Nullable JSExpression getNearestInitializerStubSafely(@NotNull JSVariable variable) {
    JSExpression initializer = variable.getInitializerOrStub();
    if (initializer != null) return initializer;
    PsiElement parent = variable.getParent();
    while (isDestructuring(parent)) {
      parent = parent.getParent();
    }
    if (!(parent instanceof JSDestructuringElement) || !((JSDestructuringElement)parent).hasOwnInitializer()) return null;
    ASTNode eq = parent.getNode().findChildByType(JSTokenTypes.EQ);
    for (ASTNode node = eq != null ? eq.getTreeNext() : null; node != null; node = node.getTreeNext()) {
      if (node.getPsi() instanceof JSExpression) return (JSExpression)node.getPsi();
    }
    return null;
  }
}
