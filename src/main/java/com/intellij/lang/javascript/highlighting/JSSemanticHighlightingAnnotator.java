package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/**
 * Colours the names of JavaScript code by what they stand for (parameters, local and global variables, members, classes):
 * runs {@link JSSemanticHighlightingVisitor} on each element, with the colour mapping of the file's own highlighter.
 */
public class JSSemanticHighlightingAnnotator implements Annotator {
  @Override
  public void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder) {
    PsiFile file = element.getContainingFile();
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(file.getLanguage(), element.getProject(), file.getVirtualFile());
    if (highlighter instanceof JSHighlighter) {
      element.accept(new JSSemanticHighlightingVisitor((JSHighlighter)highlighter, holder));
    }
  }
}
