package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.Nullable;

/**
 * A declaration that names a type: a class, an interface, an enum, a type alias, a namespace.
 */
public interface JSNamedTypeDeclaration extends JSElement {
  /** The type that the name stands for where it is used as a type (the instance type of a class). */
  @Nullable JSType getJSType();

  /** The type of the name used as a value (the class itself, with its static members); null where it is no value. */
  @Nullable JSType getStaticJSType();
}
