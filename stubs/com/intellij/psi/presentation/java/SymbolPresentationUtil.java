// Stand-in for the host platform's SymbolPresentationUtil: the short text an element shows under in lists and titles.
package com.intellij.psi.presentation.java;

import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;

public final class SymbolPresentationUtil {
  private SymbolPresentationUtil() {
  }

  /** The element's presentation text where it has one, else its name, else its text. */
  public static @NotNull String getSymbolPresentableText(@NotNull PsiElement element) {
    ItemPresentation presentation = element instanceof NavigationItem ? ((NavigationItem)element).getPresentation() : null;
    String text = presentation != null ? presentation.getPresentableText() : null;
    if (text == null && element instanceof PsiNamedElement) text = ((PsiNamedElement)element).getName();
    return text != null ? text : element.getText();
  }
}
