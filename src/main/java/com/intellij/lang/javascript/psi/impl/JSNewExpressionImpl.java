/*
 * Reuses the call expression PSI for new expressions, from either a tree node or a stub. It only
 * marks the node as a new expression and sends JavaScript visitors to their new-expression hook.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a new expression ({@code new A(x)}): a call whose callee follows the {@code new} keyword.
 */
public class JSNewExpressionImpl extends JSCallExpressionImpl implements JSNewExpression {
  public JSNewExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSNewExpressionImpl(@NotNull JSStubElement<? extends JSNewExpression> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Override
  public boolean isNewExpression() {
    // The value is constant for every instance, so code that handles calls can tell new A(x) from
    // A(x) by this flag.
    return true;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSNewExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
