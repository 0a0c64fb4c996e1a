package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * One exported name in the braces of an export declaration.
 */
public interface ES6ExportSpecifier extends ES6ImportExportSpecifier {
  /** The export declaration the specifier is written in. */
  default @org.jetbrains.annotations.Nullable ES6ExportDeclaration getDeclaration() {
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, ES6ExportDeclaration.class);
  }

  /** The exported name as written before any alias. */
  default @org.jetbrains.annotations.Nullable String getReferenceName() {
    return getDeclaredName();
  }
}
