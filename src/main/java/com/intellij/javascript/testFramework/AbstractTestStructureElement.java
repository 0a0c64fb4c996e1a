package com.intellij.javascript.testFramework;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A suite or test found in a test file: its name, the PSI element declaring it and the suite it is in (null at top level).
 */
public abstract class AbstractTestStructureElement<P> {
  private final PsiElement myEnclosingPsiElement;
  private final String myName;
  private final P myParent;

  protected AbstractTestStructureElement(PsiElement enclosingPsiElement, @NotNull String name, @Nullable P parent) {
    myEnclosingPsiElement = enclosingPsiElement;
    myName = name;
    myParent = parent;
  }

  public @NotNull String getName() {
    return myName;
  }

  public PsiElement getEnclosingPsiElement() {
    return myEnclosingPsiElement;
  }

  public @Nullable P getParent() {
    return myParent;
  }

  public abstract @NotNull List<? extends AbstractTestStructureElement<?>> getChildren();
}
