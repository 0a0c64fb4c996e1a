package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * What an ES6 module exports.
 */
public final class ES6ImportHandler {
  private static final String DEFAULT = "default";

  private ES6ImportHandler() {
  }

  /** Whether the element is exported, by name or as the default export, from the external module it is declared in. */
  public static boolean isExternalModuleExport(@NotNull com.intellij.lang.javascript.psi.JSElement element) {
    if (!ES6PsiUtil.isExternalModule(ES6PsiUtil.getExportScope(element))) return false;
    return element instanceof com.intellij.lang.javascript.psi.JSPsiElementBase && ((com.intellij.lang.javascript.psi.JSPsiElementBase)element).isExported() ||
           isExportedWithDefault(element);
  }

  /** Whether the element is exported from its module: declared with export or named by an export, or its default export. */
  public static boolean isExportedWithNameOrDefaultOrAssignment(@NotNull PsiElement element) {
    if (element instanceof com.intellij.lang.javascript.psi.JSPsiElementBase && ((com.intellij.lang.javascript.psi.JSPsiElementBase)element).isExported()) {
      return true;
    }
    return isExportedWithDefault(element);
  }

  /**
   * Whether the element is its module's default export: declared as one ({@code export default function f}), named by
   * the file's {@code export default f}, or exported as {@code export {f as default}}.
   */
  public static boolean isExportedWithDefault(@NotNull PsiElement element) {
    if (element instanceof JSElementBase && ((JSElementBase)element).isExportedWithDefault()) return true;
    PsiFile file = element.getContainingFile();
    if (file == null) return false;
    for (ES6ExportDefaultAssignment assignment : PsiTreeUtil.getChildrenOfTypeAsList(file, ES6ExportDefaultAssignment.class)) {
      JSExpression expression = assignment.getExpression();
      if (expression == element ||
          expression instanceof JSReferenceExpression && ((JSReferenceExpression)expression).resolve() == element) {
        return true;
      }
    }
    for (ES6ExportDeclaration declaration : PsiTreeUtil.getChildrenOfTypeAsList(file, ES6ExportDeclaration.class)) {
      for (ES6ExportSpecifier specifier : declaration.getExportSpecifiers()) {
        ES6ImportExportSpecifierAlias alias = specifier.getAlias();
        // the alias holds "as" and the name after it
        if (alias != null && DEFAULT.equals(alias.getLastChild().getText()) && alias.findAliasedElement() == element) return true;
      }
    }
    return false;
  }
}
