/*
 * Decides whether a PSI element sits inside the factory function of an unqualified define(...)
 * call by walking up its enclosing function expressions; it is a stateless static check.
 */
package com.intellij.lang.javascript.frameworks.amd;

import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * AMD modules: code written in the factory function of a {@code define(...)} call.
 */
public final class JSAmdPsiUtil {
  public static final String DEFINE = "define";

  private JSAmdPsiUtil() {
  }

  /** Whether the element lies in the factory function given to a {@code define(...)} call. */
  public static boolean isWithinAmdModule(@NotNull PsiElement element) {
    // Each enclosing function expression is tried, innermost first, so code in a nested callback
    // still counts when an outer function is the factory.
    for (JSFunctionExpression function = PsiTreeUtil.getParentOfType(element, JSFunctionExpression.class);
         function != null;
         function = PsiTreeUtil.getParentOfType(function, JSFunctionExpression.class)) {
      PsiElement argumentList = function.getParent();
      // Only a function written directly as a call argument matches, not one passed through a
      // variable.
      if (argumentList instanceof JSArgumentList && argumentList.getParent() instanceof JSCallExpression) {
        JSExpression method = ((JSCallExpression)argumentList.getParent()).getStubSafeMethodExpression();
        // foo.define(...) has a qualifier and is skipped; the match is on the text alone, with no
        // resolve.
        if (method instanceof JSReferenceExpression && ((JSReferenceExpression)method).getQualifier() == null &&
            DEFINE.equals(method.getText())) {
          return true;
        }
      }
    }
    return false;
  }
}
