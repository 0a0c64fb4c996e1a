/*
 * Reports import bindings and specifiers as not accessible when their import declaration is
 * type-only and the reference is in a value context. isAvailable keeps the rule out of type
 * contexts, check accepts only the three import element kinds and finds the enclosing import
 * declaration, and isTypeOnly reads its AST children to see whether the `type` keyword follows
 * `import`.
 */
package com.intellij.lang.javascript.psi.resolve.accessibility;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A name brought in by a type-only import (`import type { A } from "./a"`) stands for a type only: used as a value it is not
 * accessible.
 */
public final class TypeScriptImportTypeChecker implements JSAccessibilityChecker {
  public static final TypeScriptImportTypeChecker INSTANCE = new TypeScriptImportTypeChecker();

  private TypeScriptImportTypeChecker() {
  }

  @Override
  public boolean isAvailable(@NotNull AccessibilityProcessingHandler handler, @NotNull SinkResolveProcessor<?> processor) {
    // In a type context a type-only import is what is asked for, so the rule is off there.
    return !processor.isTypeContext();
  }

  @Override
  public @Nullable JSResolveResult.ProblemKind check(@Nullable PsiElement place, @NotNull PsiElement element) {
    // Any other declaration kind gets no verdict from this rule.
    if (!(element instanceof ES6ImportedBinding || element instanceof ES6ImportExportSpecifier ||
          element instanceof ES6ImportExportSpecifierAlias)) {
      return null;
    }
    ES6ImportDeclaration declaration = PsiTreeUtil.getParentOfType(element, ES6ImportDeclaration.class);
    // Without an enclosing import declaration nothing is reported.
    return declaration != null && isTypeOnly(declaration) ? JSResolveResult.ProblemKind.ELEMENT_IS_NOT_ACCESSIBLE : null;
  }

  /** Whether the `import` keyword of the declaration is followed by `type`. */
  private static boolean isTypeOnly(@NotNull ES6ImportDeclaration declaration) {
    // Only direct children of the declaration's node are scanned for the import keyword.
    ASTNode node = declaration.getNode();
    ASTNode child = node != null ? node.getFirstChildNode() : null;
    while (child != null && child.getElementType() != JSTokenTypes.IMPORT_KEYWORD) {
      child = child.getTreeNext();
    }
    // No import keyword among the children means the declaration is not type-only.
    if (child == null) return false;
    child = child.getTreeNext();
    // Only whitespace is skipped: `import type { A }` reaches TYPE_KEYWORD and is type-only, while
    // `import { type A }` meets another child first and is not.
    while (child != null && child.getElementType() == TokenType.WHITE_SPACE) {
      child = child.getTreeNext();
    }
    return child != null && child.getElementType() == JSTokenTypes.TYPE_KEYWORD;
  }
}
