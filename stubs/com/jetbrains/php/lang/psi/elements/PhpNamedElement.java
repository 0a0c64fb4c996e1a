// Stand-in for the PHP plug-in's PhpNamedElement: a named PHP declaration with its fully qualified name.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiNameIdentifierOwner;
import org.jetbrains.annotations.NotNull;

public interface PhpNamedElement extends PhpPsiElement, PsiNameIdentifierOwner {
  @NotNull String getFQN();
}
