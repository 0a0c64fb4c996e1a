package com.intellij.lang.ecmascript6.psi;

/**
 * An import declaration: import a, { b as c } from "m".
 */
public interface ES6ImportDeclaration extends ES6ImportExportDeclaration {
  /** The module text of an import without bindings ({@code import "m"}), quotes included; null where a from clause names the module. */
  default @org.jetbrains.annotations.Nullable String getImportModuleText() {
    com.intellij.lang.ASTNode module = getNode().findChildByType(com.intellij.lang.javascript.JSTokenTypes.STRING_LITERALS);
    return module != null ? module.getText() : null;
  }

  /** The braces with the imported names; null where the declaration has none. */
  default @org.jetbrains.annotations.Nullable ES6NamedImports getNamedImports() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, ES6NamedImports.class);
  }

  /** The names in the braces; none where the declaration has no braces. */
  default ES6ImportSpecifier @org.jetbrains.annotations.NotNull [] getImportSpecifiers() {
    ES6NamedImports namedImports = getNamedImports();
    return namedImports != null ? namedImports.getSpecifiers() : new ES6ImportSpecifier[0];
  }

  /** The default and namespace bindings: the a of import a from "m", the ns of import * as ns from "m". */
  default ES6ImportedBinding @org.jetbrains.annotations.NotNull [] getImportedBindings() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, ES6ImportedBinding.class).toArray(new ES6ImportedBinding[0]);
  }
}
