// Stand-in for the host platform's CreateParameterInfoContext: where parameter info was asked for.
package com.intellij.lang.parameterInfo;

import com.intellij.openapi.editor.Editor;

public interface CreateParameterInfoContext {
  Editor getEditor();

  int getOffset();

  com.intellij.psi.PsiFile getFile();

  Object[] getItemsToShow();

  void setItemsToShow(Object[] items);

  /** Shows the hint for the element at the offset, filled by the handler. */
  void showHint(@org.jetbrains.annotations.NotNull com.intellij.psi.PsiElement element, int offset,
                @org.jetbrains.annotations.NotNull ParameterInfoHandler<?, ?> handler);
}
