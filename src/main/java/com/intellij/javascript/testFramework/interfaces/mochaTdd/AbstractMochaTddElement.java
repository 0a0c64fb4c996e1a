/*
 * Base for the nodes of a Mocha TDD test tree whose parent, when present, is a MochaTddSuite.
 * getName is overridden only to mark the inherited name as non-null.
 */
package com.intellij.javascript.testFramework.interfaces.mochaTdd;

import com.intellij.javascript.testFramework.AbstractTestStructureElement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractMochaTddElement extends AbstractTestStructureElement<MochaTddSuite> {
  public AbstractMochaTddElement(PsiElement enclosingPsiElement, @NotNull String name, @Nullable MochaTddSuite parent) {
    super(enclosingPsiElement, name, parent);
  }

  @Override
  public @NotNull String getName() {
    return super.getName();
  }
}
