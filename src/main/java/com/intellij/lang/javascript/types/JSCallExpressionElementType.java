/*
 * Ties the call-expression node kind to its PSI and stub classes. The platform asks
 * shouldCreateStub for each AST node, builds a stub from the PSI through createStub, and later
 * rebuilds that stub from serialized data through deserialize. construct wraps a parsed node in a
 * JSCallExpressionImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSCallExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSCallExpressionStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSCallExpressionStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSCallExpressionElementType extends JSStubElementType<JSCallExpressionStub, JSCallExpression> {
  public JSCallExpressionElementType() {
    // The debug name is the label this element type carries. The other types in this package
    // follow the same upper-case pattern.
    super("CALL_EXPRESSION");
  }

  @NotNull
  @Override
  public JSCallExpressionStub createStub(@NotNull final JSCallExpression psi, final StubElement parentStub) {
    return new JSCallExpressionStubImpl(psi, parentStub);
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull final ASTNode node) {
    return new JSCallExpressionImpl(node);
  }

  @Override
  @NotNull
  public JSCallExpressionStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new JSCallExpressionStubImpl(dataStream, parentStub);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // The decision sits in a static check on JSCallExpressionImpl, so the PSI class and this type
    // share one rule for which calls get stubs.
    return JSCallExpressionImpl.shouldCreateStub(node);
  }
}
