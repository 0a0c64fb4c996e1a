/*
 * Holds the stub of an assignment whose left side is stubbed. Its element type is fixed to
 * ASSIGNMENT_EXPRESSION in both constructors, so a stub written through one path reads back
 * through the other. createPsi yields the assignment PSI.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.impl.JSAssignmentExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSAssignmentExpressionStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of an assignment whose left side is a stubbed definition; it stores nothing beyond the flags.
 */
public final class JSAssignmentExpressionStubImpl extends JSStubBase<JSAssignmentExpression> implements JSAssignmentExpressionStub {
  public JSAssignmentExpressionStubImpl(JSAssignmentExpression psi, StubElement parent) {
    // Builds the stub from the parsed assignment, with no data beyond the base flags.
    super(psi, parent, JSStubElementTypes.ASSIGNMENT_EXPRESSION);
  }

  public JSAssignmentExpressionStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    // Reads back only what the base wrote, because this class adds no serialized fields.
    super(dataStream, parent, JSStubElementTypes.ASSIGNMENT_EXPRESSION);
  }

  @Override
  public JSAssignmentExpression createPsi() {
    // The PSI receives just the stub, with no element type argument.
    return new JSAssignmentExpressionImpl(this);
  }
}
