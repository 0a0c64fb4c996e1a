/*
 * Gives a type parameter's default part, = V, its PSI class; the owning type parameter reads the
 * type inside it.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterDefault;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterDefaultStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a type parameter's default: {@code = V}.
 */
public class TypeScriptTypeParameterDefaultImpl extends JSStubElementImpl<TypeScriptTypeParameterDefaultStub> implements TypeScriptTypeParameterDefault {
  /**
   * Built over a parsed AST node.
   */
  public TypeScriptTypeParameterDefaultImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from the stub and its element type.
   */
  public TypeScriptTypeParameterDefaultImpl(@NotNull TypeScriptTypeParameterDefaultStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
