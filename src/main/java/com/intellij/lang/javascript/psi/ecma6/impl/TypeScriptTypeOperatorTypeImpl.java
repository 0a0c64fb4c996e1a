/*
 * Gives a type operator type node its PSI class, built from the parsed tree or from its stub, with
 * no behaviour beyond the stub element base.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeOperator;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeOperatorStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a type operator type node.
 */
public class TypeScriptTypeOperatorTypeImpl extends JSStubElementImpl<TypeScriptTypeOperatorStub> implements TypeScriptTypeOperator {
  /**
   * Built over a parsed AST node.
   */
  public TypeScriptTypeOperatorTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from the stub and its element type.
   */
  public TypeScriptTypeOperatorTypeImpl(@NotNull TypeScriptTypeOperatorStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
