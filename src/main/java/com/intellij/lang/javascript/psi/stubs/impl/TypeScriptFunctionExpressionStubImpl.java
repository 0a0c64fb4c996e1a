/*
 * Links a TypeScript function expression's PSI and stub under the TYPESCRIPT_FUNCTION_EXPRESSION
 * element type. Both the tree constructor and the stream constructor name that type, so written
 * and read stubs match, and createPsi rebuilds a TypeScriptFunctionExpressionImpl.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionExpression;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionExpressionStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a TypeScript function expression; its parameters and types are stubs of their own, so it stores nothing beyond the base
 * stub data.
 */
public final class TypeScriptFunctionExpressionStubImpl extends JSStubBase<TypeScriptFunctionExpression> implements TypeScriptFunctionExpressionStub {
  public TypeScriptFunctionExpressionStubImpl(TypeScriptFunctionExpression psi, StubElement parent) {
    super(psi, parent, JSStubElementTypes.TYPESCRIPT_FUNCTION_EXPRESSION);
  }

  /**
   * JSStubBase reads the whole stub, since this class puts nothing of its own into the stream.
   */
  public TypeScriptFunctionExpressionStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    super(dataStream, parent, JSStubElementTypes.TYPESCRIPT_FUNCTION_EXPRESSION);
  }

  /**
   * getStubType() returns the fixed TYPESCRIPT_FUNCTION_EXPRESSION, which the PSI constructor
   * receives.
   */
  @Override
  public TypeScriptFunctionExpression createPsi() {
    return new TypeScriptFunctionExpressionImpl(this, getStubType());
  }
}
