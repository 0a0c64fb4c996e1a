// Stand-in for the YAML plug-in's YAMLUtil: text helpers over YAML elements.
package org.jetbrains.yaml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public final class YAMLUtil {
  private YAMLUtil() {
  }

  /** The number of characters between the start of the element's line and the element. */
  public static int getIndentInThisLine(@NotNull PsiElement elementInLine) {
    PsiFile file = elementInLine.getContainingFile();
    String text = file == null ? null : file.getText();
    int offset = elementInLine.getTextOffset();
    if (text == null || offset < 0) return 0;
    int lineStart = text.lastIndexOf('\n', offset - 1) + 1;
    return offset - lineStart;
  }
}
