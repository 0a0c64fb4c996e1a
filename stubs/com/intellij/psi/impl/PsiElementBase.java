// Stand-in for the host platform's PsiElementBase: a PSI element base class with user data (the rest comes from PsiElement's defaults).
package com.intellij.psi.impl;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;

public abstract class PsiElementBase extends UserDataHolderBase implements PsiElement {
  /** The base icon with the visibility icon beside it, when the flags ask for visibility. */
  protected static javax.swing.Icon iconWithVisibilityIfNeeded(int flags, javax.swing.Icon baseIcon, javax.swing.Icon visibility) {
    return (flags & ICON_FLAG_VISIBILITY) != 0 ? com.intellij.ui.IconManager.getInstance().createRowIcon(baseIcon, visibility) : baseIcon;
  }

  /** How the element is shown in lists and navigation; none by default. */
  public @org.jetbrains.annotations.Nullable com.intellij.navigation.ItemPresentation getPresentation() {
    return null;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName();
  }
}
