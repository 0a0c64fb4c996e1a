/*
 * Tells the JavaScript indexer which call expressions and string literals belong to `require`
 * calls. Call expressions are judged by their AST text. A literal is kept when it is an argument
 * of a call that passes that same check. On the PSI side, `hasSignificantValue` uses
 * `isRequireCall` on the enclosing call to decide whether a literal's value matters.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSRequireFrameworkIndexHandler extends FrameworkIndexingHandler {
  @Override
  public boolean shouldCreateStubForCallExpression(@NotNull ASTNode node) {
    // The callee is taken to be the first child of the call node.
    ASTNode methodExpression = node.getFirstChildNode();

    if (methodExpression.getElementType() != JSElementTypes.REFERENCE_EXPRESSION) {
      return false;
    }

    // The name is read from the reference expression's first child, so the match is on that
    // child's raw text.
    ASTNode referencedNameElement = methodExpression.getFirstChildNode();

    if (referencedNameElement == null) {
      return false;
    }

    // The name is matched with regard to case, so "Require" does not count.
    return StringUtil.equals("require", referencedNameElement.getChars());
  }

  @Override
  public boolean shouldCreateStubForLiteral(@NotNull ASTNode node) {
    // A literal counts only through its enclosing call: literal, then argument list, then call
    // expression, with any argument position accepted.
    return checkRequireCall(node.getTreeParent());
  }

  private boolean checkRequireCall(@Nullable ASTNode parent) {
    if (parent == null || parent.getElementType() != JSElementTypes.ARGUMENT_LIST) return false;
    final ASTNode grandParent = parent.getTreeParent();
    return grandParent != null && grandParent.getElementType() == JSStubElementTypes.CALL_EXPRESSION && shouldCreateStubForCallExpression(
      grandParent);
  }

  @Override
  public boolean hasSignificantValue(@NotNull JSLiteralExpression expression) {
    // The same parent and grandparent shape is checked here on PSI, but the call itself is judged
    // by `isRequireCall` rather than by text.
    final PsiElement parent = expression.getParent();
    if (parent instanceof JSArgumentList) {
      final PsiElement grandParent = parent.getParent();
      if (grandParent instanceof JSCallExpression && ((JSCallExpression)grandParent).isRequireCall()) {
        return true;
      }
    }
    return false;
  }
}
