// Stand-in for the C/C++ plug-in's OCResolveContext: the place a C/C++ name is resolved from.
package com.jetbrains.cidr.lang.symbols;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class OCResolveContext {
  private final PsiElement myPlace;

  private OCResolveContext(@NotNull PsiElement place) {
    myPlace = place;
  }

  public static @NotNull OCResolveContext forPsi(@NotNull PsiElement place) {
    return new OCResolveContext(place);
  }

  public @NotNull PsiElement getPlace() {
    return myPlace;
  }
}
