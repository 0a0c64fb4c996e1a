package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSLiteralExpression;

/**
 * PSI of a string template expression node.
 */
public interface JSStringTemplateExpression extends JSLiteralExpression {
  /** The expressions inside ${...}, in order. */
  default com.intellij.lang.javascript.psi.JSExpression @org.jetbrains.annotations.NotNull [] getArguments() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, com.intellij.lang.javascript.psi.JSExpression.class)
      .toArray(new com.intellij.lang.javascript.psi.JSExpression[0]);
  }

  /**
   * The ranges of the text between the backquotes and the ${...} parts, relative to the template's start: one a stretch,
   * empty where two parts meet.
   */
  default com.intellij.openapi.util.TextRange @org.jetbrains.annotations.NotNull [] getStringRanges() {
    java.util.List<com.intellij.openapi.util.TextRange> ranges = new java.util.ArrayList<>();
    int start = getNode().getStartOffset();
    int stretchStart = -1;
    for (com.intellij.lang.ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      com.intellij.psi.tree.IElementType type = child.getElementType();
      if (type == com.intellij.lang.javascript.JSTokenTypes.BACKQUOTE && stretchStart < 0 || type == com.intellij.lang.javascript.JSTokenTypes.RBRACE) {
        stretchStart = child.getStartOffset() + child.getTextLength() - start;
      }
      else if (type == com.intellij.lang.javascript.JSTokenTypes.BACKQUOTE || type == com.intellij.lang.javascript.JSTokenTypes.DOLLAR) {
        ranges.add(new com.intellij.openapi.util.TextRange(stretchStart, child.getStartOffset() - start));
      }
    }
    return ranges.toArray(new com.intellij.openapi.util.TextRange[0]);
  }
}
