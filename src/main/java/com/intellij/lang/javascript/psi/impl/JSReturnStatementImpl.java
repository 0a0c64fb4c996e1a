/*
 * Gives a return statement's PSI its returned expression, read from the tree, and sends visitors
 * to the return-statement callback.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.stubs.JSReturnStatementStub;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a return statement ({@code return x;}): the returned expression, read from the tree.
 */
public class JSReturnStatementImpl extends JSStubElementImpl<JSReturnStatementStub> implements JSReturnStatement {
  public JSReturnStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable JSExpression getExpression() {
    // The first direct child that is a JSExpression; a bare {@code return;} has none, so this
    // gives null.
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JavaScript visitors get the specific callback; any other visitor gets the generic element
    // visit.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSReturnStatement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
