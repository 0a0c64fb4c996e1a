// Stand-in for the host platform's StructuralSearchUtil: helpers of structural search.
package com.intellij.structuralsearch;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class StructuralSearchUtil {
  private StructuralSearchUtil() {
  }

  /** The element a name token names (its parent) where the element is such a token (a leaf written as an identifier), else the element. */
  public static PsiElement getParentIfIdentifier(@NotNull PsiElement element) {
    String text = element.getText();
    boolean identifier = element.getFirstChild() == null && !text.isEmpty() && Character.isJavaIdentifierStart(text.charAt(0)) &&
                         text.chars().allMatch(Character::isJavaIdentifierPart);
    return identifier && element.getParent() != null ? element.getParent() : element;
  }
}
