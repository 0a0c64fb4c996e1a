// Stand-in for the Python plug-in's PyIndentUtil: reads and changes the indentation of Python code.
package com.jetbrains.python.psi;

import com.intellij.application.options.CodeStyle;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public final class PyIndentUtil {
  private PyIndentUtil() {
  }

  /**
   * The whitespace between the start of the element's line and the element.
   */
  public static @NotNull String getElementIndent(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return "";
    String text = file.getText();
    int start = element.getTextRange().getStartOffset();
    int lineStart = text.lastIndexOf('\n', start - 1) + 1;
    String prefix = text.substring(lineStart, start);
    return prefix.isBlank() ? prefix : "";
  }

  /**
   * One indent step of the file's code style: a tab, or as many spaces as the indent size.
   */
  public static @NotNull String getIndentFromSettings(@NotNull PsiFile file) {
    CommonCodeStyleSettings.IndentOptions options = CodeStyle.getIndentOptions(file);
    return options.USE_TAB_CHARACTER ? "\t" : " ".repeat(options.INDENT_SIZE);
  }

  /**
   * Removes the common indentation of the non-blank lines and puts {@code newIndent} in its place;
   * blank lines become empty, and the first line is kept as it is when {@code ignoreFirstLine} is set.
   */
  public static @NotNull String changeIndent(@NotNull String text, boolean ignoreFirstLine, @NotNull String newIndent) {
    String[] lines = text.split("\n", -1);
    int first = ignoreFirstLine ? 1 : 0;
    int common = Integer.MAX_VALUE;
    for (int i = first; i < lines.length; i++) {
      if (lines[i].isBlank()) continue;
      common = Math.min(common, lines[i].length() - lines[i].stripLeading().length());
    }
    if (common == Integer.MAX_VALUE) common = 0;
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < lines.length; i++) {
      if (i > 0) result.append('\n');
      if (i < first) result.append(lines[i]);
      else if (!lines[i].isBlank()) result.append(newIndent).append(lines[i].substring(common));
    }
    return result.toString();
  }
}
