// Stand-in for the host platform's ElementDescriptionUtil: an element's description for a location; no description providers are registered here, so it is empty.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public final class ElementDescriptionUtil {
  private ElementDescriptionUtil() {
  }

  public static @NotNull String getElementDescription(@NotNull PsiElement element, @NotNull ElementDescriptionLocation location) {
    return "";
  }
}
