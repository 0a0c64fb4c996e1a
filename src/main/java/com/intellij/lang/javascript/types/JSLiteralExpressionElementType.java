/*
 * Gives every literal node JSLiteralExpressionImpl as its PSI, while shouldCreateStub lets a
 * literal into the stub tree only when a registered framework indexing handler asks for it. A
 * literal that no handler asks for stays in the syntax tree only. When a stub is made, createStub
 * builds it from the PSI and deserialize rebuilds it from the stream, both as
 * JSLiteralExpressionStubImpl bound to this type.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSLiteralExpressionStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSLiteralExpressionStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Element type of literals, and base of those whose stubs keep the literal's significant value: a literal gets a stub
 * only where a framework's indexing handler asks for one.
 */
public class JSLiteralExpressionElementType extends JSStubElementType<JSLiteralExpressionStub, JSLiteralExpression> {
  public JSLiteralExpressionElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }

  @Override
  public @NotNull JSLiteralExpressionStub createStub(@NotNull JSLiteralExpression psi, StubElement parentStub) {
    return new JSLiteralExpressionStubImpl(psi, parentStub, this);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new JSLiteralExpressionImpl(node);
  }

  @Override
  public @NotNull JSLiteralExpressionStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new JSLiteralExpressionStubImpl(dataStream, parentStub, this);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // Only the handlers registered for this node are asked. The first that answers yes decides, so
    // the remaining ones are not consulted.
    for (FrameworkIndexingHandler indexingHandler : FrameworkIndexingHandler.getExtensions(node)) {
      if (indexingHandler.shouldCreateStubForLiteral(node)) return true;
    }
    // Reached when no handler is registered or none asks for a stub; the literal then gets no
    // stub.
    return false;
  }
}
