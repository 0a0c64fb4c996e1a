// Stand-in for the host platform's CachingReference: the manipulator a reference changes its element's text through.
package com.intellij.psi.impl.source.resolve.reference.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.ElementManipulator;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public final class CachingReference {
  private CachingReference() {
  }

  /** Replaces the range in the file's document, commits it and gives back the element of the same class at the element's start. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> @NotNull ElementManipulator<T> getManipulator(@NotNull T element) {
    return (e, range, newContent) -> {
      PsiFile file = e.getContainingFile();
      PsiDocumentManager manager = PsiDocumentManager.getInstance(e.getProject());
      Document document = file == null ? null : manager.getDocument(file);
      if (document == null) throw new UnsupportedOperationException("no document for " + e);
      int start = e.getTextRange().getStartOffset();
      document.replaceString(start + range.getStartOffset(), start + range.getEndOffset(), newContent);
      manager.commitDocument(document);
      PsiFile newFile = manager.getPsiFile(document);
      for (PsiElement at = newFile == null ? null : newFile.findElementAt(start); at != null && at != newFile; at = at.getParent()) {
        if (at.getClass() == e.getClass()) return (T)at;
      }
      return null;
    };
  }
}
