/*
 * PSI node for a try statement's catch block, built for its element type on the element base
 * class.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSCatchBlock;
import com.intellij.psi.tree.IElementType;

public class JSCatchBlockImpl extends JSElementImpl implements JSCatchBlock {
  public JSCatchBlockImpl(IElementType elementType) {
    super(elementType);
  }
}
