package com.intellij.lang.javascript.flow.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionSignatureImpl;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a method signature of a Flow object type or interface: area(): number.
 */
public class FlowJSFunctionSignatureImpl extends TypeScriptFunctionSignatureImpl {
  public FlowJSFunctionSignatureImpl(@NotNull ASTNode node) {
    super(node);
  }

  public FlowJSFunctionSignatureImpl(@NotNull JSFunctionStubBase<FlowJSFunctionSignatureImpl> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
