/*
 * Gives a string literal used as a type, as in "a" | "b", its PSI class, built from the parsed
 * tree or from a literal-type stub; it adds no behaviour of its own.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptStringLiteralType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptLiteralTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a string literal used as a type: "a" | "b".
 */
public class TypeScriptStringLiteralTypeImpl extends JSStubElementImpl<TypeScriptLiteralTypeStub<TypeScriptStringLiteralType>> implements TypeScriptStringLiteralType {
  /**
   * Built over a parsed AST node.
   */
  public TypeScriptStringLiteralTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from a literal-type stub parameterized with this interface, and the element type it was
   * stored under.
   */
  public TypeScriptStringLiteralTypeImpl(@NotNull TypeScriptLiteralTypeStub<TypeScriptStringLiteralType> stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
