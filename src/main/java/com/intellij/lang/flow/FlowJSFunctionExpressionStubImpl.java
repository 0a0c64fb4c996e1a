/*
 * Keeps a Flow function expression in the stub tree with only the base stub data. Unlike the stubs
 * with a fixed type, both constructors take the element type from the caller, and createPsi hands
 * getStubType back, so the type chosen when the stub was built or read decides which element comes
 * back.
 */
package com.intellij.lang.flow;

import com.intellij.lang.javascript.flow.psi.impl.FlowJSFunctionExpressionImpl;
import com.intellij.lang.javascript.psi.ecma6.FlowJSFunctionExpression;
import com.intellij.lang.javascript.psi.stubs.FlowJSFunctionExpressionStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a Flow function expression; it stores nothing beyond the base stub data.
 */
public final class FlowJSFunctionExpressionStubImpl extends JSStubBase<FlowJSFunctionExpression> implements FlowJSFunctionExpressionStub {
  public FlowJSFunctionExpressionStubImpl(FlowJSFunctionExpression psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  public FlowJSFunctionExpressionStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public FlowJSFunctionExpression createPsi() {
    // Builds the element with the stub's own type instead of a fixed constant, so one class serves
    // whatever type its caller passed.
    return new FlowJSFunctionExpressionImpl(this, getStubType());
  }
}
