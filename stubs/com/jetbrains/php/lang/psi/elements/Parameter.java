// Stand-in for the PHP plug-in's Parameter: a parameter of a PHP function.
package com.jetbrains.php.lang.psi.elements;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.NotNull;

public interface Parameter extends PhpNamedElement {
  /** The parameter's type as inferred over the project. */
  @NotNull PhpType getGlobalType();
}
