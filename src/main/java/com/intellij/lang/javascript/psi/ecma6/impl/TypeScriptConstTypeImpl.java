/*
 * PSI for a TypeScript const type. It is built either from a parsed tree node or from a const-type
 * stub, and adds nothing beyond the stub element base.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConstType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptConstTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a const type node.
 */
public class TypeScriptConstTypeImpl extends JSStubElementImpl<TypeScriptConstTypeStub> implements TypeScriptConstType {
  public TypeScriptConstTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptConstTypeImpl(@NotNull TypeScriptConstTypeStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
