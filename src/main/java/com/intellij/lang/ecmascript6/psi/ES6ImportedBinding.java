package com.intellij.lang.ecmascript6.psi;

/**
 * The binding of an import declaration: the default one (import a from "m") or a namespace (import * as ns from "m").
 */
public interface ES6ImportedBinding extends ES6ImportedExportedDefaultBinding, ES6NamespaceImportExport, ES6ImportExportDeclarationPart {
  /** True for the binding of a namespace import: import * as ns. */
  boolean isNamespaceImport();

  /** The name the binding declares: its last identifier (a in import a from "m", ns in import * as ns from "m"). */
  default @org.jetbrains.annotations.Nullable String getDeclaredName() {
    com.intellij.lang.ASTNode[] identifiers =
      getNode().getChildren(com.intellij.psi.tree.TokenSet.create(com.intellij.lang.javascript.JSTokenTypes.IDENTIFIER));
    return identifiers.length == 0 ? null : identifiers[identifiers.length - 1].getText();
  }

  /** The import declaration the binding is written in. */
  default @org.jetbrains.annotations.Nullable ES6ImportDeclaration getDeclaration() {
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, ES6ImportDeclaration.class);
  }
}
