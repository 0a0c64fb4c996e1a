// Stand-in for the PHP plug-in's PhpClass: a PHP class, interface or trait with its own members and parents.
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.Nullable;

public interface PhpClass extends PhpNamedElement {
  Method[] getOwnMethods();

  Field[] getOwnFields();

  @Nullable PhpClass getSuperClass();

  PhpClass[] getImplementedInterfaces();
}
