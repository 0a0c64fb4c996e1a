/*
 * Indexed access expression node built from its composite element type. It can find the bracketed
 * index on a bare tree node without PSI accessors, and it dispatches JavaScript visitors to their
 * indexed-access hook.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSIndexedPropertyAccessExpressionImpl extends JSExpressionImpl implements JSIndexedPropertyAccessExpression {
  public JSIndexedPropertyAccessExpressionImpl(IElementType elementType) {
    super(elementType);
  }

  /** The expression between the brackets of an indexed access node ({@code k} in {@code a[k]}), read from the tree alone. */
  public static @Nullable ASTNode getIndexExpression(@NotNull ASTNode node) {
    // Scanning starts after the left bracket, so the object expression before it is skipped; in
    // a[k] the walk begins at k. With no bracket the loop never runs and the method returns null.
    ASTNode bracket = node.findChildByType(JSTokenTypes.LBRACKET);
    for (ASTNode child = bracket != null ? bracket.getTreeNext() : null; child != null; child = child.getTreeNext()) {
      // Tokens and whitespace are passed over, and the first child whose PSI is an expression is
      // taken as the index.
      if (child.getPsi() instanceof JSExpression) return child;
    }
    return null;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSIndexedPropertyAccessExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
