package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;

/**
 * The token types that every JavaScript dialect shares, as named by code that reads any dialect.
 */
public interface BaseJSTokenTypes {
  IElementType PLUS = JSTokenTypes.PLUS;
}
