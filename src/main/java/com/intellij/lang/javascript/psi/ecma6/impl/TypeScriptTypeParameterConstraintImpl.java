/*
 * Gives a type parameter's constraint part, extends U, its PSI class; the owning type parameter
 * reads the type inside it through its own lookup.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterConstraint;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterConstraintStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a type parameter's constraint: {@code extends U}.
 */
public class TypeScriptTypeParameterConstraintImpl extends JSStubElementImpl<TypeScriptTypeParameterConstraintStub> implements TypeScriptTypeParameterConstraint {
  /**
   * Built over a parsed AST node.
   */
  public TypeScriptTypeParameterConstraintImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from the stub and its element type.
   */
  public TypeScriptTypeParameterConstraintImpl(@NotNull TypeScriptTypeParameterConstraintStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
