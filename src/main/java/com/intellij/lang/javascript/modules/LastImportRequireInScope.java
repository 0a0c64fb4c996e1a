package com.intellij.lang.javascript.modules;

import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the place after the last import or require statement written directly in a scope, where another one goes.
 */
public final class LastImportRequireInScope {
  private final boolean myRequiresOnly;

  public LastImportRequireInScope(boolean requiresOnly) {
    myRequiresOnly = requiresOnly;
  }

  /**
   * The last require statement of the scope (or ES6 import, unless requires only are looked for); where a comment
   * follows it on the same line, that comment. Null where the scope has none.
   */
  public @Nullable PsiElement findAndSelect(@NotNull PsiElement scope) {
    PsiElement last = null;
    for (PsiElement child = scope.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!myRequiresOnly && child instanceof ES6ImportDeclaration || isRequireStatement(child)) last = child;
    }
    if (last == null) return null;
    PsiElement next = last.getNextSibling();
    if (next instanceof PsiWhiteSpace && next.getText().indexOf('\n') < 0) next = next.getNextSibling();
    return next instanceof PsiComment ? next : last;
  }

  /** A var statement that declares a value from a require call: {@code const m = require("m")}, {@code require("m").x}. */
  private static boolean isRequireStatement(@NotNull PsiElement element) {
    if (!(element instanceof JSVarStatement)) return false;
    for (JSInitializerOwner declaration : ((JSVarStatement)element).getDeclarations()) {
      JSExpression initializer = declaration.getInitializer();
      while (initializer instanceof JSReferenceExpression) initializer = ((JSReferenceExpression)initializer).getQualifier();
      if (initializer instanceof JSCallExpression && CommonJSUtil.getModulePathIfRequireCall((JSCallExpression)initializer) != null) {
        return true;
      }
    }
    return false;
  }
}
