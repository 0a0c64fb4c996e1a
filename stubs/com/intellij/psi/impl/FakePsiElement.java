// Stand-in for the host platform's FakePsiElement: an element outside any tree that stands for something a real element (its parent)
// declares, for documentation and navigation.
package com.intellij.psi.impl;

import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class FakePsiElement extends PsiElementBase implements PsiNamedElement, ItemPresentation {
  @Override
  public @Nullable String getName() {
    return null;
  }

  @Override
  public PsiElement setName(@NotNull String name) {
    throw new IncorrectOperationException("a fake element is not renamed");
  }

  @Override
  public @Nullable String getPresentableText() {
    return getName();
  }

  @Override
  public @Nullable Icon getIcon(boolean unused) {
    return null;
  }

  @Override
  public @Nullable ItemPresentation getPresentation() {
    return this;
  }
}
