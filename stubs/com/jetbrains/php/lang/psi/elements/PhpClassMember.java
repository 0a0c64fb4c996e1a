// Stand-in for the PHP plug-in's PhpClassMember: a method, field or constant of a PHP class.
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.Nullable;

public interface PhpClassMember extends PhpNamedElement {
  @Nullable PhpClass getContainingClass();
}
