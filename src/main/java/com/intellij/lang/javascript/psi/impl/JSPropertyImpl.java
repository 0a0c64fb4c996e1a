/*
 * Object literal property node that reads its value, getter marker and function initializer from
 * its tree children. When its value is an object literal, it lets scope processors see that
 * literal's properties as its own members; JavaScript visitors go to their property hook.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.stubs.JSPropertyStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of an object literal property ({@code a: 1}, or the shorthand {@code a}).
 */
public class JSPropertyImpl extends JSStubElementImpl<JSPropertyStub> implements JSProperty {
  public JSPropertyImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable JSExpression getValue() {
    // The value is the first expression after the colon, so the key before it is never returned.
    // With no colon, as in the shorthand a, the loop does not run and the method returns null.
    ASTNode colon = getNode().findChildByType(JSTokenTypes.COLON);
    for (PsiElement next = colon != null ? colon.getPsi().getNextSibling() : null; next != null; next = next.getNextSibling()) {
      if (next instanceof JSExpression) return (JSExpression)next;
    }
    return null;
  }

  @Override
  public boolean isGetProperty() {
    // A getter is detected by a get keyword token among the property's direct children.
    return getNode().findChildByType(JSTokenTypes.GET_KEYWORD) != null;
  }

  @Override
  public @Nullable JSFunction tryGetFunctionInitializer() {
    JSExpression value = getValue();
    // Returns null when the value is missing or is not a function, as in a: 1.
    return value instanceof JSFunction ? (JSFunction)value : null;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSProperty(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  /** The members of a property whose value is an object literal are the literal's properties. */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     PsiElement lastParent, @NotNull PsiElement place) {
    JSExpression value = getValue();
    // Values other than object literals add no members. When the value is lastParent, the search
    // came up from inside the literal and is not walked again. Otherwise the literal's own result
    // is returned, where false means stop.
    return !(value instanceof JSObjectLiteralExpression) || value == lastParent ||
           value.processDeclarations(processor, state, lastParent, place);
  }
}
