package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;

/**
 * Base of the JavaScript PSI nodes that are their own tree node (no stub): the node built by a
 * composite element type is the PSI element itself.
 */
public class JSElementImpl extends CompositePsiElement implements JSElement {
  public JSElementImpl(IElementType elementType) {
    super(elementType);
  }
}
