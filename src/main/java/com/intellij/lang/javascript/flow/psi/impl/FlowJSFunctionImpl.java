package com.intellij.lang.javascript.flow.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.FlowJSFunction;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.stubs.FlowJSFunctionStub;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a Flow function declaration or method: a JavaScript function read from the tree.
 */
public class FlowJSFunctionImpl extends JSFunctionImpl<FlowJSFunctionStub> implements FlowJSFunction {
  public FlowJSFunctionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public FlowJSFunctionImpl(@NotNull FlowJSFunctionStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
