package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.impl.JSParameterImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a parameter of a TypeScript function or signature ({@code a?: string}, {@code ...rest: number[]}).
 */
public class TypeScriptParameterImpl extends JSParameterImpl {
  public TypeScriptParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptParameterImpl(@NotNull JSVariableStub<JSParameter> stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
