/*
 * Gives a tuple type node its PSI class, built from the parsed tree or from its stub; its members
 * are separate tuple member elements.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTupleTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a tuple type node.
 */
public class TypeScriptTupleTypeImpl extends JSStubElementImpl<TypeScriptTupleTypeStub> implements TypeScriptTupleType {
  /**
   * Built over a parsed AST node.
   */
  public TypeScriptTupleTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from the stub and its element type.
   */
  public TypeScriptTupleTypeImpl(@NotNull TypeScriptTupleTypeStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
