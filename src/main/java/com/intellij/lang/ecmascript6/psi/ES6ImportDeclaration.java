package com.intellij.lang.ecmascript6.psi;

/**
 * An import declaration: import a, { b as c } from "m".
 */
public interface ES6ImportDeclaration extends ES6ImportExportDeclaration {
  /** The braces with the imported names; null where the declaration has none. */
  default @org.jetbrains.annotations.Nullable ES6NamedImports getNamedImports() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, ES6NamedImports.class);
  }
}
