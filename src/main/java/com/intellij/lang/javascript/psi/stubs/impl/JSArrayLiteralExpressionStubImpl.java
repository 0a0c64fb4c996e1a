/*
 * Holds the stub of an array literal that is kept for indexing. Both constructors fix the element
 * type to ARRAY_LITERAL_EXPRESSION, so callers pass only the PSI or the stream and the parent.
 * createPsi rebuilds the literal from the stub.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSArrayLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSArrayLiteralExpressionStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of an array literal that a framework's indexing asked to keep; it stores nothing beyond the flags.
 */
public final class JSArrayLiteralExpressionStubImpl extends JSStubBase<JSArrayLiteralExpression> implements JSArrayLiteralExpressionStub {
  public JSArrayLiteralExpressionStubImpl(JSArrayLiteralExpression psi, StubElement parent) {
    // The element type is hard-wired here rather than passed in, unlike the Flow stubs.
    super(psi, parent, JSStubElementTypes.ARRAY_LITERAL_EXPRESSION);
  }

  public JSArrayLiteralExpressionStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    // Reading must use the same element type as writing, and both constructors name
    // ARRAY_LITERAL_EXPRESSION.
    super(dataStream, parent, JSStubElementTypes.ARRAY_LITERAL_EXPRESSION);
  }

  @Override
  public JSArrayLiteralExpression createPsi() {
    // Unlike most stubs here, no stub type is passed to the PSI constructor.
    return new JSArrayLiteralExpressionImpl(this);
  }
}
