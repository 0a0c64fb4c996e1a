/*
 * Element PSI created from its element type alone. It adds nothing to JSElementImpl.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.javascript.psi.ecmal4.JSGenericSignature;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.psi.tree.IElementType;

public class JSGenericSignatureImpl extends JSElementImpl implements JSGenericSignature {
  public JSGenericSignatureImpl(IElementType elementType) {
    super(elementType);
  }
}
