// Stand-in for the PHP plug-in's PhpTokenTypes: the token types of the PHP lexer.
package com.jetbrains.php.lang.lexer;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLanguage;

public interface PhpTokenTypes {
  IElementType chLBRACE = new IElementType("chLBRACE", PhpLanguage.INSTANCE);
  IElementType chRBRACE = new IElementType("chRBRACE", PhpLanguage.INSTANCE);
  IElementType opASGN = new IElementType("opASGN", PhpLanguage.INSTANCE);
  IElementType PHP_OPENING_TAG = new IElementType("PHP_OPENING_TAG", PhpLanguage.INSTANCE);
  IElementType PHP_CODE = new IElementType("PHP_CODE", PhpLanguage.INSTANCE);
}
