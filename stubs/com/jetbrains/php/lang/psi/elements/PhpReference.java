// Stand-in for the PHP plug-in's PhpReference: a reference in PHP code to a class, function, member or variable.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpReference extends PhpNamedElement {
  /** The declaration referred to, or null when it does not resolve to a single one. */
  @Nullable PsiElement resolve();

  /** Every declaration the reference may refer to. */
  ResolveResult @NotNull [] multiResolve(boolean incompleteCode);
}
