/*
 * Implements the PSI element for a number literal used as a type. Its stub is a literal-type stub
 * specialised to number literal types, and it adds only a parsed-tree and a stub constructor.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNumberLiteralType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptLiteralTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a number literal used as a type: 1 | 2.
 */
public class TypeScriptNumberLiteralTypeImpl extends JSStubElementImpl<TypeScriptLiteralTypeStub<TypeScriptNumberLiteralType>> implements TypeScriptNumberLiteralType {
  public TypeScriptNumberLiteralTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The stub's element type comes from the caller.
   */
  public TypeScriptNumberLiteralTypeImpl(@NotNull TypeScriptLiteralTypeStub<TypeScriptNumberLiteralType> stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
