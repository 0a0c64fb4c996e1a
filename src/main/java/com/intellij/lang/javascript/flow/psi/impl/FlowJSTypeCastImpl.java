package com.intellij.lang.javascript.flow.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.impl.FlowJSTypeCastStubImpl;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a Flow type cast inside parentheses: (value: number), an expression and the type it is taken as.
 */
public class FlowJSTypeCastImpl extends JSStubElementImpl<FlowJSTypeCastStubImpl> implements JSExpression {
  public FlowJSTypeCastImpl(@NotNull ASTNode node) {
    super(node);
  }

  public FlowJSTypeCastImpl(@NotNull FlowJSTypeCastStubImpl stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
