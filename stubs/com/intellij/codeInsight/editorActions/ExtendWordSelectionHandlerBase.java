// Stand-in for the host platform's ExtendWordSelectionHandlerBase: by default offers the element's own range.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public abstract class ExtendWordSelectionHandlerBase implements ExtendWordSelectionHandler {
  @Override
  public abstract boolean canSelect(@NotNull PsiElement e);

  @Override
  public List<TextRange> select(@NotNull PsiElement e, @NotNull CharSequence editorText, int cursorOffset, @NotNull Editor editor) {
    // Only the element's range, though the platform adds it widened to lines.
    List<TextRange> ranges = new ArrayList<>();
    ranges.add(e.getTextRange());
    return ranges;
  }
}
