// Stand-in for the host platform's DummyHolderFactory: makes DummyHolder files.
package com.intellij.psi.impl.source;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.util.CharTable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DummyHolderFactory {
  private DummyHolderFactory() {
  }

  public static @NotNull DummyHolder createHolder(@NotNull PsiManager manager, @Nullable PsiElement context, @Nullable CharTable table) {
    return new DummyHolder(manager, context, table);
  }
}
