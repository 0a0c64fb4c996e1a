/*
 * Implements the PSI element for a new expression in TypeScript. It takes all behaviour from
 * JSNewExpressionImpl and only adds the two constructors and the TypeScript interface.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNewExpression;
import com.intellij.lang.javascript.psi.impl.JSNewExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptNewExpressionStub;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a TypeScript new expression.
 */
public class TypeScriptNewExpressionImpl extends JSNewExpressionImpl implements TypeScriptNewExpression {
  public TypeScriptNewExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptNewExpressionImpl(@NotNull TypeScriptNewExpressionStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
