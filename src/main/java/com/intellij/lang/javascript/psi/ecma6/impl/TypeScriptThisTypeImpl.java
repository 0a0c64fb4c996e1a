/*
 * Gives the this type node its PSI class, built from the parsed tree or from its stub; it adds no
 * behaviour beyond the stub element base.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptThisType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptThisTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a this type node.
 */
public class TypeScriptThisTypeImpl extends JSStubElementImpl<TypeScriptThisTypeStub> implements TypeScriptThisType {
  /**
   * Built over a parsed AST node.
   */
  public TypeScriptThisTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from the stub and its element type.
   */
  public TypeScriptThisTypeImpl(@NotNull TypeScriptThisTypeStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
