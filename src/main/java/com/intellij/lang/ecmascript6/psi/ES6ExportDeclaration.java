package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.NotNull;

/**
 * An export declaration: export { a, b as c } from "m", export * from "m", export var x.
 */
public interface ES6ExportDeclaration extends ES6ImportExportDeclaration {
  ES6ExportSpecifier @NotNull [] getExportSpecifiers();

  /** Whether the declaration re-exports all of another module ({@code export * from "m"}, not {@code export * as ns from "m"}). */
  default boolean isExportAll() {
    return getFromClause() != null && getExportSpecifiers().length == 0 && PsiTreeUtil.getChildOfType(this, ES6NamespaceExport.class) == null
           && getNode().findChildByType(JSTokenTypes.MULT) != null;
  }

  /** Whether the declaration exports names of another module ({@code export {a} from "m"}, {@code export * from "m"}). */
  default boolean isReExport() {
    return getFromClause() != null;
  }
}
