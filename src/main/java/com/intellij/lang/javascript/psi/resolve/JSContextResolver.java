package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds what `this` stands for at a place.
 */
public final class JSContextResolver {
  private JSContextResolver() {
  }

  /**
   * The element `this` refers to at the place: the class of the nearest enclosing method or class body, else the nearest
   * enclosing function, else the file. Arrow functions have no `this` of their own and are looked through.
   */
  public static @Nullable PsiElement findContextElement(@NotNull PsiElement place) {
    for (PsiElement current = place.getParent(); current != null; current = current.getParent()) {
      if (current instanceof JSClass) return current;
      if (current instanceof JSFunctionItem && !isArrowFunction(current)) {
        return current.getParent() instanceof JSClass ? current.getParent() : current;
      }
      if (current instanceof PsiFile) return current;
    }
    return null;
  }

  /** The element a {@code this} expression refers to, as findContextElement finds it. */
  public static @Nullable PsiElement resolveThisReference(@NotNull JSExpression thisExpression) {
    return findContextElement(thisExpression);
  }

  private static boolean isArrowFunction(@NotNull PsiElement function) {
    if (((JSFunctionItem)function).isShorthandArrowFunction()) return true;
    ASTNode node = function.getNode();
    return node != null && node.findChildByType(JSTokenTypes.EQGT) != null;
  }
}
