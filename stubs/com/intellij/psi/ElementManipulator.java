// Stand-in for the host platform's ElementManipulator: changes a range of an element's text and gives back the element as it then stands.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ElementManipulator<T extends PsiElement> {
  @Nullable T handleContentChange(@NotNull T element, @NotNull TextRange range, String newContent);
}
