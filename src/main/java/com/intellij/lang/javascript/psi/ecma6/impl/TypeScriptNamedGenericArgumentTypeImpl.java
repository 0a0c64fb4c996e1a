/*
 * Implements the PSI element for a named generic argument type. It offers only the parsed-tree and
 * stub constructors over the inherited stub element behaviour.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNamedGenericArgumentType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptNamedGenericArgumentTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a named generic argument type node.
 */
public class TypeScriptNamedGenericArgumentTypeImpl extends JSStubElementImpl<TypeScriptNamedGenericArgumentTypeStub> implements TypeScriptNamedGenericArgumentType {
  public TypeScriptNamedGenericArgumentTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The caller supplies the element type when the node is built from a stub.
   */
  public TypeScriptNamedGenericArgumentTypeImpl(@NotNull TypeScriptNamedGenericArgumentTypeStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
