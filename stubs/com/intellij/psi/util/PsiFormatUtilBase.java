// Stand-in for the host platform's PsiFormatUtilBase: the base of the presentation formatters.
package com.intellij.psi.util;

public abstract class PsiFormatUtilBase {
  /** Appends a space unless the text is empty or already ends with one. */
  public static void appendSpaceIfNeeded(@org.jetbrains.annotations.NotNull StringBuilder buffer) {
    if (buffer.length() != 0 && !Character.isSpaceChar(buffer.charAt(buffer.length() - 1))) {
      buffer.append(' ');
    }
  }
}
