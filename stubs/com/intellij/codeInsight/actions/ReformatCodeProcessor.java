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

  public void runWithoutProgress() {
    CodeStyleManager.getInstance(myFile.getProject()).reformatText(myFile, 0, myFile.getTextLength());
  }
}
