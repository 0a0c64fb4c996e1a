package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSDefinitionExpressionStub;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of the assigned target of an assignment ({@code a.b} in {@code a.b = v}), read from the tree.
 */
public class JSDefinitionExpressionImpl extends JSStubElementImpl<JSDefinitionExpressionStub> implements JSDefinitionExpression {
  public JSDefinitionExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable JSExpression getExpression() {
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }

  @Override
  public @Nullable String getName() {
    return getExpression() instanceof JSReferenceExpression reference ? reference.getReferenceName() : null;
  }

  @Override
  public @Nullable JSQualifiedName getNamespace() {
    JSExpression qualifier = getExpression() instanceof JSReferenceExpression reference ? reference.getQualifier() : null;
    return qualifier != null ? JSQualifiedNameImpl.fromQualifiedName(qualifier.getText()) : null;
  }

  @Override
  public @Nullable JSExpression getInitializerOrStub() {
    return getInitializer();
  }

  @Override
  public @Nullable JSType getJSType() {
    return JSResolveUtil.getExpressionJSType(getInitializer());
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSDefinitionExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
