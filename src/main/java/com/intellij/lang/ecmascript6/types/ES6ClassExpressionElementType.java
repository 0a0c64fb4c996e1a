/*
 * Element type for class expressions that keeps ES6ClassElementType as its base but replaces each
 * factory. Nodes, new stubs and deserialized stubs therefore become ES6ClassExpressionImpl and
 * ES6ClassExpressionStubImpl, while callers still see the ES6ClassStub return type.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.ecmascript6.psi.impl.ES6ClassExpressionImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ClassStub;
import com.intellij.lang.ecmascript6.stubs.impl.ES6ClassExpressionStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ClassExpressionElementType extends ES6ClassElementType {
  public ES6ClassExpressionElementType(String debugName) {
    super(debugName);
  }

  @Override
  public @NotNull ES6ClassStub createStub(final @NotNull ES6Class psi, final StubElement parentStub) {
    // Passes this, so the stub records the expression element type rather than the declaration
    // one.
    return new ES6ClassExpressionStubImpl(psi, parentStub, this);
  }

  @Override
  public @NotNull ES6ClassStub deserialize(final @NotNull StubInputStream dataStream, final StubElement parentStub) throws IOException {
    return new ES6ClassExpressionStubImpl(dataStream, parentStub, this);
  }

  @Override
  public @Nullable PsiElement construct(final @NotNull ASTNode node) {
    // Returns a new expression wrapper for every node, so this override never yields null despite
    // the @Nullable signature.
    return new ES6ClassExpressionImpl(node);
  }
}
