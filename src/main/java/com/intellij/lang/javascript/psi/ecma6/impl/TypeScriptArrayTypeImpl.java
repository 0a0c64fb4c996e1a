/*
 * A stub-based PSI element for a TypeScript array type such as number[], built from a parsed tree
 * node.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptArrayType;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of an array type node ({@code number[]}).
 */
public class TypeScriptArrayTypeImpl extends JSStubElementImpl<JSStubElement<TypeScriptArrayType>> implements TypeScriptArrayType {
  public TypeScriptArrayTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JS-aware visitors get the array-type callback; any other visitor falls back to the base
    // accept.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptArrayType(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
