/*
 * Implements the PSI element for an indexed access type such as T[K]. It has constructors for both
 * the parsed-tree and the stub form, and all other behaviour is inherited.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexedAccessType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptIndexedAccessTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of an indexed access type node.
 */
public class TypeScriptIndexedAccessTypeImpl extends JSStubElementImpl<TypeScriptIndexedAccessTypeStub> implements TypeScriptIndexedAccessType {
  public TypeScriptIndexedAccessTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The element type for the stub form is passed in by the caller rather than fixed here.
   */
  public TypeScriptIndexedAccessTypeImpl(@NotNull TypeScriptIndexedAccessTypeStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
