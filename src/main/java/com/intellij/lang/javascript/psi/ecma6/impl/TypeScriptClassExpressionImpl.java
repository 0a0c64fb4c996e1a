package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.stubs.TypeScriptClassStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a TypeScript class expression ({@code const A = class extends B {}}): a class in expression position.
 */
public class TypeScriptClassExpressionImpl extends TypeScriptClassImpl implements JSExpression {
  public TypeScriptClassExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptClassExpressionImpl(@NotNull TypeScriptClassStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
