package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ClassStub;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a class expression: the same element as a class declaration, in expression position.
 */
public class ES6ClassExpressionImpl extends ES6ClassImpl implements ES6Class, JSExpression {
  public ES6ClassExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ClassExpressionImpl(@NotNull ES6ClassStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
