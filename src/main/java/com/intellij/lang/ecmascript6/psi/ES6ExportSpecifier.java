package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSPsiReferenceElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

/**
 * One exported name in the braces of an export declaration.
 */
public interface ES6ExportSpecifier extends ES6ImportExportSpecifier, JSPsiReferenceElement {
  @Override
  default @org.jetbrains.annotations.Nullable PsiElement getReferenceNameElement() {
    return ES6ImportExportSpecifier.super.getReferenceNameElement();
  }

  /** The declarations the exported name stands for, followed through the imports it names. */
  @Override
  default ResolveResult @org.jetbrains.annotations.NotNull [] multiResolve(boolean incompleteCode) {
    return resolveOverAliases();
  }

  /** The export declaration the specifier is written in. */
  default @org.jetbrains.annotations.Nullable ES6ExportDeclaration getDeclaration() {
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, ES6ExportDeclaration.class);
  }

  /** The exported name as written before any alias. */
  default @org.jetbrains.annotations.Nullable String getReferenceName() {
    return getDeclaredName();
  }
}
