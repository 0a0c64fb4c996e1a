// Stand-in for the PHP plug-in's PhpClass: a PHP class, interface or trait with its own members and parents.
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpClass extends PhpNamedElement, PhpAttributesOwner {
  Method[] getOwnMethods();

  Field[] getOwnFields();

  @Nullable PhpClass getSuperClass();

  /** The classes it extends, nearest first. */
  @NotNull java.util.List<PhpClass> getSuperClasses();

  PhpClass[] getImplementedInterfaces();

  @NotNull java.util.List<Field> getEnumCases();

  boolean isReadonly();

  boolean isFinal();

  boolean isAbstract();

  boolean isEnum();

  boolean isInterface();

  boolean isTrait();

  @NotNull ExtendsList getExtendsList();

  @NotNull ImplementsList getImplementsList();
}
