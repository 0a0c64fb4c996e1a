// Stand-in for the CSS plug-in's CssElementTypes: the token types of the CSS lexer.
package com.intellij.psi.css.impl;

import com.intellij.lang.css.CSSLanguage;
import com.intellij.psi.tree.IElementType;

public interface CssElementTypes {
  IElementType CSS_IDENT = new IElementType("CSS_IDENT", CSSLanguage.INSTANCE);
  IElementType CSS_COLON = new IElementType("CSS_COLON", CSSLanguage.INSTANCE);
  IElementType CSS_NUMBER = new IElementType("CSS_NUMBER", CSSLanguage.INSTANCE);
  IElementType CSS_MINUS = new IElementType("CSS_MINUS", CSSLanguage.INSTANCE);
  IElementType CSS_SLASH = new IElementType("CSS_SLASH", CSSLanguage.INSTANCE);
  IElementType CSS_LBRACKET = new IElementType("CSS_LBRACKET", CSSLanguage.INSTANCE);
  IElementType CSS_RBRACKET = new IElementType("CSS_RBRACKET", CSSLanguage.INSTANCE);
}
