// Stand-in for the host platform's TemplateBuilder: a live template made over a PSI element, whose parts the user fills in.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface TemplateBuilder {
  /** Makes the range (relative to the element) of the element a part to fill in, starting with the text. */
  void replaceElement(@NotNull PsiElement element, @NotNull TextRange rangeWithinElement, @NotNull String replacementText);

  /** Makes the range a part to fill in, starting with the expression's value (or the text there when it has none). */
  default void replaceElement(@NotNull PsiElement element, @NotNull TextRange rangeWithinElement, @NotNull Expression expression) {
    Result result = expression.calculateResult(null);
    replaceElement(element, rangeWithinElement, result != null ? result.toString() : rangeWithinElement.substring(element.getText()));
  }

  /** Starts the template in the editor. */
  void run(@NotNull Editor editor, boolean inline);
}
