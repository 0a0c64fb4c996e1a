/*
 * Gives a template literal type node its PSI class, built either from the parsed tree or from its
 * stub; everything beyond construction comes from the stub element base.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTemplateLiteralType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTemplateLiteralTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a template literal type node.
 */
public class TypeScriptTemplateLiteralTypeImpl extends JSStubElementImpl<TypeScriptTemplateLiteralTypeStub> implements TypeScriptTemplateLiteralType {
  /**
   * Built over a parsed AST node.
   */
  public TypeScriptTemplateLiteralTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from the stub and the element type it was stored under.
   */
  public TypeScriptTemplateLiteralTypeImpl(@NotNull TypeScriptTemplateLiteralTypeStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
