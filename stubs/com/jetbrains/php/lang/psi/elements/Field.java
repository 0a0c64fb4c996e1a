// Stand-in for the PHP plug-in's Field: a field or constant of a PHP class.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Field extends PhpClassMember, PhpAttributesOwner {
  @NotNull PhpModifier getModifier();

  boolean isConstant();

  @Nullable PhpTypeDeclaration getTypeDeclaration();

  @Nullable PsiElement getDefaultValue();
}
