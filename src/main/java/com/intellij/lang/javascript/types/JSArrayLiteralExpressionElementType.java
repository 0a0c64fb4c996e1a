/*
 * Defines the stub element type for array literal expressions. It builds the PSI element from an
 * AST node, and builds a stub either from a PSI element or from serialized stub data. A node gets
 * a stub only when the implementation class's own check accepts it.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSArrayLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSArrayLiteralExpressionStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSArrayLiteralExpressionStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSArrayLiteralExpressionElementType extends JSStubElementType<JSArrayLiteralExpressionStub, JSArrayLiteralExpression>{
  public JSArrayLiteralExpressionElementType() {
    super("ARRAY_LITERAL_EXPRESSION");
  }

  @NotNull
  @Override
  public JSArrayLiteralExpressionStub createStub(@NotNull JSArrayLiteralExpression psi, StubElement parentStub) {
    // The stub is derived from the live PSI element and attached under the given parent stub;
    // deserialize builds the same stub class from stream data instead.
    return new JSArrayLiteralExpressionStubImpl(psi, parentStub);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new JSArrayLiteralExpressionImpl(node);
  }

  @NotNull
  @Override
  public JSArrayLiteralExpressionStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new JSArrayLiteralExpressionStubImpl(dataStream, parentStub);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // A null node short-circuits to false, so the implementation's check is only ever called with
    // a real node.
    return node != null && JSArrayLiteralExpressionImpl.shouldCreateStub(node);
  }
}
