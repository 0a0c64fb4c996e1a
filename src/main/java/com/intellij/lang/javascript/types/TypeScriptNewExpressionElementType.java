/*
 * Connects TypeScript new-expressions with their PSI and stub forms, and decides which of them get
 * stubs at all. shouldCreateStub returns true only when at least one FrameworkIndexingHandler
 * extension found for the node accepts it through shouldCreateStubForCallExpression. createStub
 * and deserialize both build TypeScriptNewExpressionStubImpl, and neither passes this element type
 * to it.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNewExpression;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptNewExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptNewExpressionStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptNewExpressionStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptNewExpressionElementType extends JSStubElementType<TypeScriptNewExpressionStub, TypeScriptNewExpression> {
  public TypeScriptNewExpressionElementType() {
    super("TYPESCRIPT_NEW_EXPRESSION");
  }

  @NotNull
  @Override
  public TypeScriptNewExpressionStub createStub(@NotNull TypeScriptNewExpression psi, StubElement parentStub) {
    return new TypeScriptNewExpressionStubImpl(psi, parentStub);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptNewExpressionImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptNewExpressionStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new TypeScriptNewExpressionStubImpl(dataStream, parentStub);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // A null node never gets a stub.
    if (node == null)
      return false;

    // Each handler is asked in turn, and the first one that accepts ends the loop, so handler
    // order changes how many are consulted but not the answer.
    for (FrameworkIndexingHandler indexingHandler : FrameworkIndexingHandler.getExtensions(node)) {
      if (indexingHandler.shouldCreateStubForCallExpression(node)) {
        return true;
      }
    }

    // With no handlers, or none that accepts, this new-expression gets no stub.
    return false;
  }
}
