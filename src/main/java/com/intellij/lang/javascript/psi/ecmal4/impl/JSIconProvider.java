package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.psi.PsiElement;
import com.intellij.ui.IconManager;
import com.intellij.ui.PlatformIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The icons of JavaScript declarations.
 */
public class JSIconProvider {
  public static final JSIconProvider DEFAULT_INSTANCE = new JSIconProvider();

  /** The provider for the element's dialect; one provider serves all of them here (and an element of none). */
  public static @NotNull JSIconProvider getForLanguage(@Nullable PsiElement element) {
    return DEFAULT_INSTANCE;
  }

  public @NotNull Icon getClassIcon() {
    return IconManager.getInstance().getPlatformIcon(PlatformIcons.Class);
  }

  public @NotNull Icon getInterfaceIcon() {
    return IconManager.getInstance().getPlatformIcon(PlatformIcons.Interface);
  }
}
