/*
 * Defines the element type for Flow function expressions. construct wraps parsed nodes in
 * FlowJSFunctionExpressionImpl. createStub and deserialize both produce
 * FlowJSFunctionExpressionStubImpl, either from PSI or from a stored stream. shouldIndexSymbol
 * applies the same test that plain JavaScript function expressions use, so Flow and non-Flow
 * expressions are indexed under one rule.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.flow.FlowJSFunctionExpressionStubImpl;
import com.intellij.lang.javascript.flow.psi.impl.FlowJSFunctionExpressionImpl;
import com.intellij.lang.javascript.psi.JSFunctionElementTypeBase;
import com.intellij.lang.javascript.psi.ecma6.FlowJSFunctionExpression;
import com.intellij.lang.javascript.psi.stubs.FlowJSFunctionExpressionStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlowJSFunctionExpressionElementType extends JSFunctionElementTypeBase<FlowJSFunctionExpressionStub, FlowJSFunctionExpression> {

  public FlowJSFunctionExpressionElementType(String debugName) {
    // The debug name comes from the caller rather than being fixed here.
    super(debugName);
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new FlowJSFunctionExpressionImpl(node);
  }

  @Override
  public @NotNull FlowJSFunctionExpressionStub createStub(@NotNull FlowJSFunctionExpression psi, StubElement parentStub) {
    // The stub is built from the PSI and linked to this element type through this.
    return new FlowJSFunctionExpressionStubImpl(psi, parentStub, this);
  }

  @Override
  public @NotNull FlowJSFunctionExpressionStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new FlowJSFunctionExpressionStubImpl(dataStream, parentStub, this);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull FlowJSFunctionExpression psi) {
    // Delegating to the static helper keeps one indexing rule for both kinds of function
    // expression. Changing the rule there changes Flow indexing too.
    return JSFunctionExpressionElementType.shouldIndexFunctionExpression(psi);
  }
}
