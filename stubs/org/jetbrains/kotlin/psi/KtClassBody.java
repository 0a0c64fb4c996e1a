// Stand-in for the Kotlin plug-in's KtClassBody: the braced body of a class or object with its declarations.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface KtClassBody extends KtElement {
  @Nullable PsiElement getLBrace();

  @Nullable PsiElement getRBrace();

  @NotNull List<KtProperty> getProperties();

  @NotNull List<KtNamedFunction> getFunctions();
}
