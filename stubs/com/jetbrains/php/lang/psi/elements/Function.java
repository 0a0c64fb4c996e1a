// Stand-in for the PHP plug-in's Function: a PHP function (methods extend it) with its parameters and types.
package com.jetbrains.php.lang.psi.elements;

import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Function extends PhpNamedElement, PhpAttributesOwner, PhpScopeHolder {
  Parameter @NotNull [] getParameters();

  /** The declared return type, or null where the function declares none. */
  @Nullable PhpTypeDeclaration getTypeDeclaration();

  /** The return type as inferred over the project. */
  @NotNull PhpType getGlobalType();

  boolean isClosure();
}
