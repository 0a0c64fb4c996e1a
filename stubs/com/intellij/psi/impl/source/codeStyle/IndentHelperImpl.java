// Stand-in for the host platform's IndentHelperImpl: measures indents and builds indent whitespace from the indent options.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public class IndentHelperImpl extends IndentHelper {
  @Override
  public int getIndent(@NotNull PsiFile file, @NotNull ASTNode element) {
    return getIndentInner(file, element, false, 0);
  }

  /**
   * The width of the indent of the element's line.
   */
  protected int getIndentInner(@NotNull PsiFile file, @NotNull ASTNode element, boolean includeNonSpace, int recursionLevel) {
    String text = file.getText();
    int lineStart = element.getStartOffset();
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
    int tabSize = CodeStyle.getIndentOptions(file).TAB_SIZE;
    int indent = 0;
    for (int i = lineStart; i < text.length() && (text.charAt(i) == ' ' || text.charAt(i) == '\t'); i++) {
      indent = text.charAt(i) == '\t' ? (indent / tabSize + 1) * tabSize : indent + 1;
    }
    return indent;
  }

  /**
   * The width of the text after its last line break, tabs counted to the next tab stop; with {@code includeNonSpace}
   * other characters count too, otherwise the first one ends the indent.
   */
  protected int getIndent(@NotNull PsiFile file, @NotNull String text, boolean includeNonSpace) {
    int tabSize = CodeStyle.getIndentOptions(file).TAB_SIZE;
    int indent = 0;
    for (int i = Math.max(text.lastIndexOf('\n'), text.lastIndexOf('\r')) + 1; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\t') indent = (indent / tabSize + 1) * tabSize;
      else if (c == ' ' || includeNonSpace) indent++;
      else break;
    }
    return indent;
  }

  public static @NotNull String fillIndent(@NotNull CommonCodeStyleSettings.IndentOptions indentOptions, int indent) {
    if (indentOptions.USE_TAB_CHARACTER && indentOptions.TAB_SIZE > 0) {
      return StringUtil.repeatSymbol('\t', indent / indentOptions.TAB_SIZE) + StringUtil.repeatSymbol(' ', indent % indentOptions.TAB_SIZE);
    }
    return StringUtil.repeatSymbol(' ', indent);
  }
}
