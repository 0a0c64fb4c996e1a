// Stand-in for the host platform's LightPsiParser: a parser that only marks the builder (the tree is built afterwards).
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface LightPsiParser {
  void parseLight(IElementType root, PsiBuilder builder);
}
