// Stand-in for the host platform's MultiHostInjector: puts another language into parts of host elements' text.
package com.intellij.lang.injection;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface MultiHostInjector {
  void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement context);

  @NotNull List<? extends Class<? extends PsiElement>> elementsToInjectIn();
}
