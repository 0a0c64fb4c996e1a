package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scopes in which JavaScript declarations are visible.
 */
public final class JSUseScopeProvider {

  private JSUseScopeProvider() {
  }

  /**
   * The element within which the declaration is visible: its lexical scope or file, as {@link #getLexicalScopeOrFile}.
   */
  public static @Nullable PsiElement getUseScopeElement(@NotNull PsiElement element) {
    return getLexicalScopeOrFile(element);
  }

  /** The nearest execution scope (function, file) or class that encloses the element; null where none does. */
  public static @Nullable PsiElement getExecOrClassContext(@NotNull PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, JSExecutionScope.class, JSClass.class);
  }

  /**
   * The nearest function, class or namespace/module declaration that encloses the element, or its file when none does.
   */
  public static @Nullable PsiElement getLexicalScopeOrFile(@NotNull PsiElement element) {
    for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof JSFunction || parent instanceof JSClass || parent instanceof TypeScriptModule || parent instanceof PsiFile) {
        return parent;
      }
    }
    return null;
  }
}
