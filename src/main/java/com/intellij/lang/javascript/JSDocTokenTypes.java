/*
 * Declares the element types of the tokens within a JSDoc comment, each a JSDocElementType, and
 * gathers all twelve into one set.
 */
package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * The tokens inside a JSDoc comment.
 */
public interface JSDocTokenTypes {
  /**
   * Each type's debug name is its constant's own name, which is what shows when the type is
   * printed.
   */
  IElementType DOC_TAG_NAME = new JSDocElementType("DOC_TAG_NAME");
  IElementType DOC_TAG_TYPE = new JSDocElementType("DOC_TAG_TYPE");
  IElementType DOC_TAG_NAMEPATH = new JSDocElementType("DOC_TAG_NAMEPATH");
  IElementType DOC_DESCRIPTION = new JSDocElementType("DOC_DESCRIPTION");
  IElementType DOC_COMMENT_START = new JSDocElementType("DOC_COMMENT_START");
  IElementType DOC_COMMENT_END = new JSDocElementType("DOC_COMMENT_END");
  IElementType DOC_COMMENT_LEADING_ASTERISK = new JSDocElementType("DOC_COMMENT_LEADING_ASTERISK");
  IElementType DOC_COMMENT_DATA = new JSDocElementType("DOC_COMMENT_DATA");
  IElementType DOC_WHITESPACE = new JSDocElementType("DOC_WHITESPACE");
  IElementType DOC_PRE = new JSDocElementType("DOC_PRE");
  IElementType DOC_LT = new JSDocElementType("DOC_LT");
  IElementType DOC_GT = new JSDocElementType("DOC_GT");

  /**
   * Lists every constant above; a token type added to the interface has to be added here too, or
   * checks against ALL will not match it.
   */
  TokenSet ALL = TokenSet.create(DOC_TAG_NAME, DOC_TAG_TYPE, DOC_TAG_NAMEPATH, DOC_DESCRIPTION, DOC_COMMENT_START, DOC_COMMENT_END,
                                 DOC_COMMENT_LEADING_ASTERISK, DOC_COMMENT_DATA, DOC_WHITESPACE, DOC_PRE, DOC_LT, DOC_GT);
}
