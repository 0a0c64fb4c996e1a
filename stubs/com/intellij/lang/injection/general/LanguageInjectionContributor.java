// Stand-in for the host platform's LanguageInjectionContributor: says which language to inject into a host element (extension).
package com.intellij.lang.injection.general;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LanguageInjectionContributor {
  @Nullable Injection getInjection(@NotNull PsiElement context);
}
