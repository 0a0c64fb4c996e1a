/*
 * Gives the E4X namespace reference its PSI on the shared expression base, with no behaviour of
 * its own.
 */
package com.intellij.lang.javascript.psi.e4x.impl;

import com.intellij.lang.javascript.psi.e4x.JSE4XNamespaceReference;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;

public class JSE4XNamespaceReferenceImpl extends JSExpressionImpl implements JSE4XNamespaceReference {
  /**
   * The caller passes the node's element type.
   */
  public JSE4XNamespaceReferenceImpl(IElementType elementType) {
    super(elementType);
  }
}
