package com.intellij.lang.javascript.psi;

import com.intellij.psi.tree.IElementType;

/**
 * PSI of a embedded content node.
 */
public interface JSEmbeddedContent extends JSElement, JSStatementList {
  /**
   * The element type of the embedded block; it may force the dialect the block is parsed in.
   */
  IElementType getElementType();
}
