/*
 * Parameter list node, made from a tree node or a stub, that collects its parameters from its
 * direct children and sends JavaScript visitors to their parameter-list hook.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a function's parameter list.
 */
public class JSParameterListImpl extends JSStubElementImpl<JSStubElement<JSParameterList>> implements JSParameterList {
  public JSParameterListImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSParameterListImpl(@NotNull JSStubElement<JSParameterList> stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public JSParameterListElement @NotNull [] getParameters() {
    // Only direct children count, in source order. Commas and parentheses are not parameter list
    // elements, so (a, b) gives two entries and () gives an empty array.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JSParameterListElement.class).toArray(new JSParameterListElement[0]);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSParameterList(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
