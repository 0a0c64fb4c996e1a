// Stand-in for the host platform's TemplateActionContext: where a live template is about to be expanded or surround code.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Carries a file, an optional editor and an offset range for context checks; expanding gives an
 * editor-less, non-surrounding context with an empty range at one offset.
 */
public final class TemplateActionContext {
  private final PsiFile myFile;
  private final Editor myEditor;
  private final int myStartOffset;
  private final int myEndOffset;
  private final boolean myIsSurrounding;

  private TemplateActionContext(@NotNull PsiFile file, @Nullable Editor editor, int startOffset, int endOffset, boolean isSurrounding) {
    myFile = file;
    myEditor = editor;
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    myIsSurrounding = isSurrounding;
  }

  public static @NotNull TemplateActionContext create(@NotNull PsiFile file, @Nullable Editor editor, int startOffset, int endOffset,
                                                      boolean isSurrounding) {
    return new TemplateActionContext(file, editor, startOffset, endOffset, isSurrounding);
  }

  public static @NotNull TemplateActionContext expanding(@NotNull PsiFile file, int offset) {
    return new TemplateActionContext(file, null, offset, offset, false);
  }

  public @NotNull PsiFile getFile() {
    return myFile;
  }

  public @Nullable Editor getEditor() {
    return myEditor;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getEndOffset() {
    return myEndOffset;
  }

  public boolean isSurrounding() {
    return myIsSurrounding;
  }
}
