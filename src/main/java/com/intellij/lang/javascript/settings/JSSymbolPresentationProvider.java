package com.intellij.lang.javascript.settings;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How symbols are shown to the user: the separator between a name and its type.
 */
public class JSSymbolPresentationProvider {
  public static final JSSymbolPresentationProvider DEFAULT = new JSSymbolPresentationProvider();

  public @NotNull String getTypeSeparator(@Nullable PsiElement element) {
    return ":";
  }

  public static @NotNull String getDefaultTypeSeparator(@Nullable PsiElement element) {
    return DEFAULT.getTypeSeparator(element);
  }
}
