// Stand-in for the PHP plug-in's Variable: a PHP variable ($name).
package com.jetbrains.php.lang.psi.elements;

public interface Variable extends PhpNamedElement, PhpReference {
  boolean isDeclaration();
}
