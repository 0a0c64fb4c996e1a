/*
 * Object literal node that reads its properties from its direct children in the tree. It looks one
 * up by name and offers all of them as declarations to scope processors during resolution;
 * JavaScript visitors go to their object-literal hook.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.stubs.JSObjectLiteralExpressionStub;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of an object literal ({@code {a: 1, f() {}}}): its properties, read from the tree.
 */
public class JSObjectLiteralExpressionImpl extends JSStubElementImpl<JSObjectLiteralExpressionStub> implements JSObjectLiteralExpression {
  public JSObjectLiteralExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable JSProperty findProperty(@NotNull String name) {
    // Only direct children are scanned, so properties of nested literals are not found. With
    // duplicate names the first in source order wins, and a property whose name is null never
    // matches.
    for (JSProperty property : PsiTreeUtil.getChildrenOfTypeAsList(this, JSProperty.class)) {
      if (name.equals(property.getName())) return property;
    }
    return null;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSObjectLiteralExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public JSProperty @NotNull [] getProperties() {
    // A fresh array is built from the direct children on each call; an empty literal {} gives an
    // empty array.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JSProperty.class).toArray(new JSProperty[0]);
  }

  /** The members of an object literal are its properties. */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     PsiElement lastParent, @NotNull PsiElement place) {
    // Each property is offered in source order. A false from the processor stops the walk and is
    // passed up, so resolution ends there.
    for (JSProperty property : getProperties()) {
      if (!processor.execute(property, state)) return false;
    }
    return true;
  }
}
