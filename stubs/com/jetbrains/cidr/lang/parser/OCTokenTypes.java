// Stand-in for the C/C++ plug-in's OCTokenTypes: the token types of the C/C++ lexer.
package com.jetbrains.cidr.lang.parser;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.cidr.lang.OCLanguage;

public interface OCTokenTypes {
  IElementType IDENTIFIER = new IElementType("IDENTIFIER", OCLanguage.INSTANCE);
  IElementType CLASS_KEYWORD = new IElementType("CLASS_KEYWORD", OCLanguage.INSTANCE);
}
