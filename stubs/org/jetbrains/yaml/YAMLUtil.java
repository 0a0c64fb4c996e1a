// Stand-in for the YAML plug-in's YAMLUtil: text helpers over YAML elements.
package org.jetbrains.yaml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public final class YAMLUtil {
  private YAMLUtil() {
  }

  /** The keys from the document's top down to the element (its own key last); a sequence item adds its index in brackets. */
  public static @NotNull java.util.List<String> getConfigFullNameParts(@NotNull org.jetbrains.yaml.psi.YAMLPsiElement element) {
    java.util.List<String> parts = new java.util.ArrayList<>();
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      if (current instanceof org.jetbrains.yaml.psi.YAMLKeyValue) {
        parts.add(0, ((org.jetbrains.yaml.psi.YAMLKeyValue)current).getKeyText());
      }
      else if (current instanceof org.jetbrains.yaml.psi.YAMLSequenceItem && current.getParent() instanceof org.jetbrains.yaml.psi.YAMLSequence) {
        int index = ((org.jetbrains.yaml.psi.YAMLSequence)current.getParent()).getItems().indexOf(current);
        if (!parts.isEmpty()) parts.set(0, parts.get(0) + "[" + index + "]");
      }
    }
    return parts;
  }

  /** The number of characters between the start of the element's line and the element. */
  public static int getIndentInThisLine(@NotNull PsiElement elementInLine) {
    PsiFile file = elementInLine.getContainingFile();
    String text = file == null ? null : file.getText();
    int offset = elementInLine.getTextOffset();
    if (text == null || offset < 0) return 0;
    int lineStart = text.lastIndexOf('\n', offset - 1) + 1;
    return offset - lineStart;
  }

  /** The indent of the element: the column it starts at in its line. */
  public static int getIndentToThisElement(@NotNull PsiElement element) {
    return getIndentInThisLine(element);
  }
}
