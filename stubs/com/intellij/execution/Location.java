// Stand-in for the host platform's Location: a place in the project a run starts from.
package com.intellij.execution;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class Location<E extends PsiElement> {
  public abstract @NotNull E getPsiElement();
}
