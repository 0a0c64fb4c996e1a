// Stand-in for the host platform's CodeStyleManager: reformats code; no formatter runs here, so text stays as written.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public class CodeStyleManager {
  private static final CodeStyleManager INSTANCE = new CodeStyleManager();

  public static @NotNull CodeStyleManager getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  public void reformatText(@NotNull PsiFile file, @NotNull Collection<? extends TextRange> ranges) {
  }

  public void reformatText(@NotNull PsiFile file, int startOffset, int endOffset) {
  }

  public @NotNull PsiElement reformat(@NotNull PsiElement element) {
    return element;
  }

  /** Without a formatter the line keeps its indent; the offset stays where it is. */
  public int adjustLineIndent(@NotNull PsiFile file, int offset) {
    return offset;
  }
}
