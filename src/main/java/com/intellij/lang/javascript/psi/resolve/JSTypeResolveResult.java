package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The declarations a type name stands for at a place.
 */
public final class JSTypeResolveResult {
  private final @NotNull List<PsiElement> myElements;

  public JSTypeResolveResult(@NotNull Collection<? extends PsiElement> elements) {
    myElements = List.copyOf(elements);
  }

  public @NotNull List<PsiElement> getElements() {
    return myElements;
  }
}
