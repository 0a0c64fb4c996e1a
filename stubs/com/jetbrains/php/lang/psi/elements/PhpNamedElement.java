// Stand-in for the PHP plug-in's PhpNamedElement: a named PHP declaration with its fully qualified name.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiNameIdentifierOwner;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpNamedElement extends PhpPsiElement, PsiNameIdentifierOwner {
  @Override
  @NotNull String getName();

  @NotNull String getFQN();

  /** The namespace the element is declared in, with its backslashes: "\App\Models\", or "\" for the global one. */
  @NotNull String getNamespaceName();

  @Nullable PhpDocComment getDocComment();
}
