/*
 * PSI for a TypeScript conditional type. It is created either from a parsed tree node or from a
 * conditional-type stub, and adds no members beyond the stub element base.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConditionalType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptConditionalTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a conditional type node.
 */
public class TypeScriptConditionalTypeImpl extends JSStubElementImpl<TypeScriptConditionalTypeStub> implements TypeScriptConditionalType {
  public TypeScriptConditionalTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The stub-backed path lets the element exist without loading its syntax tree.
   */
  public TypeScriptConditionalTypeImpl(@NotNull TypeScriptConditionalTypeStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
