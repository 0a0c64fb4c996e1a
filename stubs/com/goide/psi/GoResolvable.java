// Stand-in for the Go plug-in's GoResolvable: an element that refers to a declaration.
package com.goide.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoResolvable extends GoCompositeElement {
  @Nullable PsiElement resolve();
}
