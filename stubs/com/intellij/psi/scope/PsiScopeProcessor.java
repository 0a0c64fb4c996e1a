// Stand-in for the host platform's PsiScopeProcessor: receives the declarations that a scope walk meets.
package com.intellij.psi.scope;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiScopeProcessor {
  boolean execute(@NotNull PsiElement element, @NotNull ResolveState state);

  default <T> @Nullable T getHint(@NotNull Key<T> hintKey) {
    return null;
  }
}
