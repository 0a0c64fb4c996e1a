package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSPsiReferenceElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One imported name in the braces of an import declaration.
 */
public interface ES6ImportSpecifier extends ES6ImportExportSpecifier, JSPsiReferenceElement {
  @Override
  default @Nullable PsiElement getReferenceNameElement() {
    return ES6ImportExportSpecifier.super.getReferenceNameElement();
  }

  @Override
  @Nullable ES6ImportSpecifierAlias getAlias();

  /** The declarations the imported name stands for in the module the declaration names. */
  default ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    return resolveOverAliases();
  }

  /** The import declaration the specifier is written in. */
  default @Nullable ES6ImportDeclaration getDeclaration() {
    return PsiTreeUtil.getParentOfType(this, ES6ImportDeclaration.class);
  }

  /** The name the specifier imports from the module: the a of {a as b}. */
  default @Nullable String getReferenceName() {
    return getDeclaredName();
  }

  /** True for the module's default export imported by name: {default as a}. */
  default boolean isDefault() {
    return "default".equals(getDeclaredName());
  }
}
