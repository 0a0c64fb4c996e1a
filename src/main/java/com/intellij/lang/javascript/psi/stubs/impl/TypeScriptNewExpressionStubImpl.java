/*
 * Keeps a new expression in the stub tree with a fixed element type, so callers pass only the node
 * and the parent. Both constructors hand the same type to the base class, and only base data is
 * written and read.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNewExpression;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptNewExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptNewExpressionStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a TypeScript new expression that a framework's indexing asked to keep; it stores nothing beyond the flags.
 */
public final class TypeScriptNewExpressionStubImpl extends JSStubBase<TypeScriptNewExpression> implements TypeScriptNewExpressionStub {
  /**
   * The element type is fixed to the new expression type, not supplied by the caller.
   */
  public TypeScriptNewExpressionStubImpl(TypeScriptNewExpression psi, StubElement parent) {
    super(psi, parent, JSStubElementTypes.TYPESCRIPT_NEW_EXPRESSION);
  }

  /**
   * Must use the same fixed element type as the tree constructor, since the stream holds only the
   * base data and nothing that records the type.
   */
  public TypeScriptNewExpressionStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    super(dataStream, parent, JSStubElementTypes.TYPESCRIPT_NEW_EXPRESSION);
  }

  @Override
  public TypeScriptNewExpression createPsi() {
    // getStubType yields the fixed new expression type set in either constructor.
    return new TypeScriptNewExpressionImpl(this, getStubType());
  }
}
