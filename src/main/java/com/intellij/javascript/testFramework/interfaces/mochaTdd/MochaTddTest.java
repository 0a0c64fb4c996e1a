package com.intellij.javascript.testFramework.interfaces.mochaTdd;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A test: a test(...) call, or a method of a TypeScript class decorated with @suite.
 */
public class MochaTddTest extends AbstractMochaTddElement {
  public MochaTddTest(@NotNull String name, @NotNull PsiElement enclosingPsiElement, @Nullable MochaTddSuite parent) {
    super(enclosingPsiElement, name, parent);
  }

  @Override
  public @NotNull List<AbstractMochaTddElement> getChildren() {
    return List.of();
  }
}
