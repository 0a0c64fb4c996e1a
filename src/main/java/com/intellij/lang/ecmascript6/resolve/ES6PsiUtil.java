package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ES6 module helpers.
 */
public final class ES6PsiUtil {

  private ES6PsiUtil() {
  }

  /**
   * The file of the element when it is an ES6 module (it imports or exports at its top level), else null.
   */
  public static @Nullable PsiElement findExternalModule(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ES6ImportDeclaration || child instanceof ES6ExportDeclaration || child instanceof ES6ExportDefaultAssignment) {
        return file;
      }
    }
    return null;
  }

  /** The declarations the name of an import or export specifier stands for: what the references in it resolve to. */
  public static ResolveResult @NotNull [] resolveSymbolForSpecifier(@NotNull ES6ImportExportSpecifier specifier) {
    return PsiElementResolveResult.createResults(JSResolveResult.resolveChildReferences(specifier));
  }

  /** Whether the element is an await expression: a prefix expression whose operator is the await keyword. */
  public static boolean isAwaitExpression(@Nullable PsiElement element) {
    if (!(element instanceof JSPrefixExpression)) return false;
    PsiElement operator = element.getFirstChild();
    return operator != null && operator.getNode().getElementType() == JSTokenTypes.AWAIT_KEYWORD;
  }
}
