// Stand-in for the Go plug-in's GoType: a type written in Go code.
package com.goide.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoType extends GoCompositeElement {
  @NotNull String getPresentationText();

  @Nullable GoTypeArguments getTypeArguments();

  /** The declaration the type names, seen from the context element. */
  @Nullable PsiElement resolve(@NotNull PsiElement context);
}
