/*
 * Tree-backed PSI for true or false written in a type position, exposed as a TypeScript literal
 * type, with no members beyond the stub element base.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptLiteralType;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a boolean literal used as a type: true | false.
 */
public class TypeScriptBooleanLiteralTypeImpl extends JSStubElementImpl<JSStubElement<TypeScriptLiteralType>> implements TypeScriptLiteralType {
  public TypeScriptBooleanLiteralTypeImpl(@NotNull ASTNode node) {
    super(node);
  }
}
