package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSLiteralExpression;

/**
 * PSI of a string template expression node.
 */
public interface JSStringTemplateExpression extends JSLiteralExpression, com.intellij.psi.PsiLanguageInjectionHost {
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

  @Override
  default boolean isValidHost() {
    return true;
  }

  /** The template written anew with the text (backquotes included), parsed as JavaScript in its place. */
  @Override
  default com.intellij.psi.PsiLanguageInjectionHost updateText(@org.jetbrains.annotations.NotNull String text) {
    com.intellij.psi.PsiFile file = com.intellij.psi.PsiFileFactory.getInstance(getProject())
      .createFileFromText("dummy.js", com.intellij.lang.javascript.JavascriptLanguage.INSTANCE, text);
    JSStringTemplateExpression template = com.intellij.psi.util.PsiTreeUtil.findChildOfType(file, JSStringTemplateExpression.class);
    return template != null ? (JSStringTemplateExpression)replace(template) : this;
  }

  /** Decodes the escapes ({@code \n}, {@code \u0041}, {@code \`}) of the template's text between the given offsets. */
  @Override
  default @org.jetbrains.annotations.NotNull com.intellij.psi.LiteralTextEscaper<JSStringTemplateExpression> createLiteralTextEscaper() {
    return new com.intellij.psi.LiteralTextEscaper<>(this) {
      private int[] mySourceOffsets = new int[0];

      @Override
      public boolean decode(@org.jetbrains.annotations.NotNull com.intellij.openapi.util.TextRange rangeInsideHost,
                            @org.jetbrains.annotations.NotNull StringBuilder outChars) {
        String text = rangeInsideHost.substring(myHost.getText());
        StringBuilder decoded = new StringBuilder();
        int[] offsets = new int[text.length() + 1];
        for (int i = 0; i < text.length(); ) {
          int end = i + 1;
          if (text.charAt(i) == '\\') {
            // the escape ends where its value and the plain text after it up to the next backslash give the value of both
            int next = text.indexOf('\\', i + 2);
            if (next < 0) next = text.length();
            String value = com.intellij.lang.javascript.JSStringUtil.unescapeStringLiteralValue(text.substring(i, next));
            while (!value.equals(com.intellij.lang.javascript.JSStringUtil.unescapeStringLiteralValue(text.substring(i, end)) + text.substring(end, next))) end++;
          }
          String chunk = com.intellij.lang.javascript.JSStringUtil.unescapeStringLiteralValue(text.substring(i, end));
          for (int k = 0; k < chunk.length(); k++) offsets[decoded.length() + k] = rangeInsideHost.getStartOffset() + i;
          decoded.append(chunk);
          i = end;
        }
        offsets[decoded.length()] = rangeInsideHost.getEndOffset();
        mySourceOffsets = java.util.Arrays.copyOf(offsets, decoded.length() + 1);
        outChars.append(decoded);
        return true;
      }

      @Override
      public int getOffsetInHost(int offsetInDecoded, @org.jetbrains.annotations.NotNull com.intellij.openapi.util.TextRange rangeInsideHost) {
        int[] offsets = mySourceOffsets;
        return offsetInDecoded >= 0 && offsetInDecoded < offsets.length ? offsets[offsetInDecoded] : -1;
      }

      @Override
      public boolean isOneLine() {
        return false;
      }
    };
  }
}
