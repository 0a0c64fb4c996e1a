package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A module name alias that imports refer to, e.g. the part of a path mapping before the star.
 */
public interface JSModuleMappingInfo {

  @NotNull
  String getMappedName();

  /** The element declaring the mapping (a tsconfig "paths" entry); null where none does. */
  @Nullable
  default PsiElement getElement() {
    return null;
  }
}
