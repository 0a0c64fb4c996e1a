/*
 * Implements the PSI element for a mapped type such as { [K in keyof T]: V }. It has a parsed-tree
 * and a stub constructor and no further behaviour of its own.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptMappedTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a mapped type node.
 */
public class TypeScriptMappedTypeImpl extends JSStubElementImpl<TypeScriptMappedTypeStub> implements TypeScriptMappedType {
  public TypeScriptMappedTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The stub form takes its element type from the caller.
   */
  public TypeScriptMappedTypeImpl(@NotNull TypeScriptMappedTypeStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
