// Stand-in for the PHP plug-in's PhpModifier: the access, abstract/final and static modifiers of a PHP member; toString gives them as written.
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.NotNull;

public final class PhpModifier {
  public enum Access {
    PUBLIC, PROTECTED, PRIVATE;

    @Override
    public String toString() {
      return name().toLowerCase();
    }
  }

  private final Access access;
  private final boolean isStatic;

  public PhpModifier(@NotNull Access access, boolean isStatic) {
    this.access = access;
    this.isStatic = isStatic;
  }

  public @NotNull Access getAccess() {
    return access;
  }

  @Override
  public String toString() {
    return isStatic ? access + " static" : access.toString();
  }
}
