// Stand-in for the host platform's live-template Result: the value of a template variable.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public interface Result {
  default boolean equalsToText(String text, PsiElement context) {
    return text != null && text.equals(toString());
  }

  default void handleFocused(PsiFile psiFile, Document document, int segmentStart, int segmentEnd) {
  }
}
