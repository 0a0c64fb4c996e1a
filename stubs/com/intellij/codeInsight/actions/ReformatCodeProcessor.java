// Stand-in for the host platform's ReformatCodeProcessor: reformats a file through the code style manager.
package com.intellij.codeInsight.actions;

import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;

import org.jetbrains.annotations.NotNull;

public class ReformatCodeProcessor {
  private final PsiFile myFile;

  public ReformatCodeProcessor(@NotNull PsiFile file, boolean processChangedTextOnly) {
    myFile = file;
  }

  /** Reformats [file] (the whole file when [range] is null). */
  public ReformatCodeProcessor(@NotNull com.intellij.openapi.project.Project project, @NotNull PsiFile file,
                               @org.jetbrains.annotations.Nullable com.intellij.openapi.util.TextRange range, boolean processChangedTextOnly) {
    myFile = file;
    myRange = range;
  }

  private com.intellij.openapi.util.TextRange myRange;

  public void run() {
    if (myRange == null) runWithoutProgress();
    else CodeStyleManager.getInstance(myFile.getProject()).reformatText(myFile, myRange.getStartOffset(), myRange.getEndOffset());
  }

  public void runWithoutProgress() {
    CodeStyleManager.getInstance(myFile.getProject()).reformatText(myFile, 0, myFile.getTextLength());
  }
}
