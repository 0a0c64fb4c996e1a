// Stand-in for the host platform's HighlightVisitor: visits the elements of a file and adds highlighting to the holder.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface HighlightVisitor {
  boolean suitableForFile(@NotNull PsiFile file);

  void visit(@NotNull PsiElement element);

  /** Runs [action], which visits the file's elements, collecting the highlighting into [holder]. */
  boolean analyze(@NotNull PsiFile file, boolean updateWholeFile, @NotNull List<HighlightInfo> holder, @NotNull Runnable action);

  @NotNull HighlightVisitor clone();
}
