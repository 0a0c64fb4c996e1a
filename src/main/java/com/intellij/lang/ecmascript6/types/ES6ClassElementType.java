/*
 * Element type for ES6 class declarations that maps each form of a class to a concrete class. An
 * AST node becomes an ES6ClassImpl, while PSI during indexing and serialized data are both turned
 * into an ES6ClassStubImpl. The class is left open, and ES6ClassExpressionElementType overrides
 * all three methods.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.ecmascript6.psi.impl.ES6ClassImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ClassStub;
import com.intellij.lang.ecmascript6.stubs.impl.ES6ClassStubImpl;
import com.intellij.lang.javascript.types.JSClassElementTypeBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6ClassElementType extends JSClassElementTypeBase<ES6Class, ES6ClassStub> {

  /**
   * The debug name is chosen by the caller rather than fixed here.
   */
  public ES6ClassElementType(final String debugName) {
    super(debugName);
  }

  @Override
  public @NotNull ES6ClassStub createStub(final @NotNull ES6Class psi, final StubElement parentStub) {
    return new ES6ClassStubImpl(psi, parentStub, this);
  }

  @Override
  public @NotNull ES6ClassStub deserialize(final @NotNull StubInputStream dataStream, final StubElement parentStub ) throws IOException {
    return new ES6ClassStubImpl(dataStream, parentStub, this );
  }

  @Override
  public @Nullable PsiElement construct(final @NotNull ASTNode node) {
    return new ES6ClassImpl(node);
  }
}
